package com.norlator.util;

import java.util.Vector;

/**
 * This class models a first-in-first-out (FIFO) queue of objects.
 * It extends class <tt>Vector</tt> with operations that allow
 * a vector to be treated as a queue. <em>push</em> appends an item
 * at the end, <em>pop</em> and <em>peek</em> access the item at the
 * front of the queue, and <em>empty</em> tests whether the queue
 * has no items.
 *
 */

public class Queue extends Vector {

    /**
     * Creates an empty Queue.
     */
    public Queue() {}

    /**
     * Appends an item to the end of this queue.
     * @param item   the item to be inserted to the queue.
     * @return  the <code>item</code> argument.
     */
    public Object push(final Object item) {
        addElement(item);
        return item;
    }

    /**
     * Removes the object at the front of this queue and returns that object
     * as the value of this function.
     *
     * @return  The object at the front of this queue.
     * @exception  EmptyQueueException  If this queue is empty.
     */
    public synchronized Object pop() {
        // Runs under this queue's monitor, the same lock Vector's own methods use. No other thread
        // can take the front element between peek and removeElementAt.
        final Object obj = peek();
        // Removing index 0 shifts every remaining element, so the cost grows with the queue
        // length.
        removeElementAt(0);
        return obj;
    }

    /**
     * Looks at the object at the front of this queue without removing it
     * from the queue.
     *
     * @return  The object at the front of this queue.
     * @exception EmptyQueueException  If this queue is empty.
     */
    public synchronized Object peek() {
        final int len = size();
        // An empty queue throws EmptyQueueException instead of returning null.
        if (len == 0) {throw new EmptyQueueException();}
        return elementAt(0);
    }

    /**
     * Tests if this queue is empty.
     *
     * @return  <code>true</code> if and only if this queue contains
     *          no items; <code>false</code> otherwise.
     */
    public boolean empty() {
        if (size() == 0) {return true;}
        else {return false;}
    }
}

package com.norlator.util;

import java.util.concurrent.ArrayBlockingQueue;

public class UninterruptedBlockingQueue<T> extends ArrayBlockingQueue<T> {

	 public UninterruptedBlockingQueue(int capacity) {
		super(capacity);
	}

	/**
     * Retrieves and removes the head of this queue, waiting if no elements
     * are present on this queue.
     *
     * @return The head of this queue.
     */
    public T takeUninterruptedly() {
        T result = null;
        // take never yields null, so the loop ends only when an element arrives. Interrupts are
        // swallowed, and the interrupt status is not restored.
        while (result == null) {
            try {
                result = take();
            } catch (InterruptedException e) {
                //cannot be interrupted this way!
            }
        }
        return result;
    }
    
    /**
     * Inserts the specified element into this queue, waiting if necessary
     * for space to become available.
     */
    public void putUninterruptedly(T element) {
        // Retries after each interrupt until space is free and the element is stored.
        while (true) {
            try {
                put(element);
                return;
            } 
            catch(InterruptedException e) {
                //cannot be interrupted this way!
            }
        }
    }
}

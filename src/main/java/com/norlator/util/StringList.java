/*
 * Holds a raw list of strings that callers can append to, merge from another instance, and remove
 * from, while reads only see an unmodifiable view.
 */
package com.norlator.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringList {
    private List internalList;

    public StringList() {
        this.internalList = new ArrayList();
    }

    public void add(String s) {
        internalList.add(s);
    }

    public List getList() {
        return Collections.unmodifiableList(internalList);
    }

    public void addAll(StringList l) {
        internalList.addAll(l.getList());
    }

    public void remove(String s) {
        internalList.remove(s);
    }

    /**
     * Removing by index shifts later elements down and throws on an out-of-range index; the String
     * overload drops only the first equal element.
     */
    public void remove(int i) {
        internalList.remove(i);
    }
}

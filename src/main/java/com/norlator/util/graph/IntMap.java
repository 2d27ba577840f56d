/*
 * Maps any key to an int; getNumber on an absent key fails when it unboxes null.
 */
package com.norlator.util.graph;

import java.util.HashMap;

public class IntMap
    extends HashMap<Object,Integer> {

  public int getNumber(Object o) {
    Integer n = (Integer) get(o);
    return n.intValue();
  }

  public void setNumber(Object o, int value) {
    put(o, new Integer(value));
  }

}

/*
 * Interns strings into dense integer ids: the inherited map gives string to id and a parallel list
 * gives id back to string.
 */
package com.norlator.util;

import java.util.ArrayList;
import java.util.HashMap;

public class StringTable extends HashMap<String, Integer> {

  private ArrayList<String> values = new ArrayList<>();

  public int getIndex(String value) {
    Integer index = get(value);
    if (index == null) {
      // A new id equals the current map size, so ids run 0, 1, 2 and match positions in values.
      index = size();
      put(value, index);
      values.add(value);
    }
    return index;
  }

  public String get(int index) {
    return values.get(index);
  }

  @Override
  public void clear() {
    super.clear();
    values.clear();
  }
}

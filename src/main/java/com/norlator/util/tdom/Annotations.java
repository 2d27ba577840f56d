package com.norlator.util.tdom;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A store of annotations of an element, one value per name.
 */
public class Annotations implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final HashMap<String, Object> values = new HashMap<String, Object>();

  public Annotations()
  {
  }

  /**
   * Stores the value under the name, replacing any value stored before.
   * 
   * @param name
   * @param value
   */
  public void setAnnotation(String name, Object value)
  {
    values.put(name, value);
  }

  /**
   * @param name
   * @return the value stored under the name, or null
   */
  public Object getAnnotation(String name)
  {
    return values.get(name);
  }
}

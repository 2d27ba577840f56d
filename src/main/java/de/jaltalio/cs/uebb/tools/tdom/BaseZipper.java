package de.jaltalio.cs.uebb.tools.tdom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Base visitor that zips two typed node structures together.
 */
public class BaseZipper {

  /**
   * The exception that is thrown if two structures do not match.
   */
  public static class NoMatchException extends RuntimeException {
    public final Object e1;
    public final Object e2;
    
    public NoMatchException(Object e1, Object e2) {
      super();
      this.e1 = e1;
      this.e2 = e2;
    }
  }

  /**
   * Fallback for any pair without a matching zip method; it always throws unless overridden.
   */
  public void defaultZip(TypedNode e1, TypedNode e2) {
    throw new NoMatchException(e1, e2);
  }
  
  /**
   * Dispatches on the runtime classes of both nodes. Two null nodes match; a null node on one
   * side goes straight to defaultZip().
   */
  public void zipAny(TypedNode e1, TypedNode e2) {
    if (e1 == null && e2 == null)
      return;
    /* There need to be instances. */
    if (e1 != null && e2 != null) {
      try {
        /* Try fitting method. */
        Method zipMethod = getClass().getDeclaredMethod("zip",
            new Class<?>[] { e1.getClass(), e2.getClass() });
        if (zipMethod != null) {
          zipMethod.invoke(this, new Object[] { e1, e2 });
          return;
        }
        /* Try comparing with equals. */
        if (this.equals(e1, e2))
          return;
      } catch (NoMatchException e) {
        // do nothing and use default.
      } catch (SecurityException e) {
        // do nothing and use default.
      } catch (NoSuchMethodException e) {
        // do nothing and use default.
      } catch (IllegalArgumentException e) {
        // do nothing and use default.
      } catch (IllegalAccessException e) {
        // do nothing and use default.
      } catch (InvocationTargetException e) {
        // A NoMatchException from a zip method falls back to defaultZip(). Any other unchecked
        // exception is rethrown as is; checked ones are wrapped.
        if (!(e.getTargetException() instanceof NoMatchException)) {
          if (e.getTargetException() instanceof RuntimeException)
            throw (RuntimeException) e.getTargetException();
          throw new RuntimeException(e.getTargetException());
        }
      } catch (ClassCastException e) {
        // do nothing and use default.
      }
    }
    /* Use the default fall back. */
    defaultZip(e1, e2);
  }

  /**
   * Null-tolerant equality: two nulls are equal.
   */
  private boolean equals(Object o1, Object o2) {
    if (o1 == null)
      if (o2 == null)
        return true;
      else
        return false;
    return o1.equals(o2);
  }

  /*
   * Additional signatures for convenience.
   */

  public <T extends TypedNode> void zipAny(T[] e1, T[] e2) {
    if (e1 == null && e2 == null)
      return;
    if ((e1 == null) == (e2 == null))
      for (int i=0; i < e1.length || i < e2.length; i++) {
        T x1 = i < e1.length ? e1[i] : null;
        T x2 = i < e2.length ? e2[i] : null;
        zipAny(x1, x2);
      }
    else
      throw new NoMatchException(e1, e2);
  }

  public <T extends TypedNode> void zipAny(List<T> e1, List<T> e2) {
    if (e1 == null && e2 == null)
      return;
    if ((e1 == null) == (e2 == null)) {
      Iterator<T> i1 = e1.iterator();
      Iterator<T> i2 = e2.iterator();
      // Same padding as for arrays: the longer list's extra elements are paired with null.
      while (i1.hasNext() || i2.hasNext()) {
        T x1 = i1.hasNext() ? i1.next() : null;
        T x2 = i2.hasNext() ? i2.next() : null;
        zipAny(x1, x2);
      }
    } else
      throw new NoMatchException(e1, e2);
  }
  
  /**
   * Attributes match by value; two null attributes match.
   */
  protected boolean equals(TokenizedAttribute a1, TokenizedAttribute a2)
  {
    if (a1 == null)
      if (a2 == null)
        return true;
      else
        return false;
    else
      if (a2 == null)
        return false;
      else
        return equals(a1.getValue(), a2.getValue());
  }
  
  protected boolean equals(EnumerationAttribute a1, EnumerationAttribute a2)
  {
    if (a1 == null)
      if (a2 == null)
        return true;
      else
        return false;
    else
      if (a2 == null)
        return false;
      else
        return equals(a1.getValue(), a2.getValue());
  }
  
}

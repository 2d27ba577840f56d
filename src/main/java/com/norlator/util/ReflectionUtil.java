/*
 * Invokes a public no-argument method, looked up by name on an object's runtime class, when the
 * object is non-null and has such a method.
 */
package com.norlator.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    public static void callMethod(final Object object, final String methodName) throws InvocationTargetException {
        if (object == null) {
            return;
        }
        try {
            final Method method = object.getClass().getMethod(methodName);
            method.invoke(object);
        }
        catch (final NoSuchMethodException e) {
            // objects without such a method are skipped
        }
        catch (final Exception e) {
            // Exceptions thrown by the invoked method arrive already wrapped and are rethrown as
            // they are; other reflection failures are wrapped too.
            if (e instanceof InvocationTargetException) {
                throw (InvocationTargetException) e;
            }
            throw new InvocationTargetException(e);
        }
    }
}

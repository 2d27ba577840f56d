/*
 * Checks that an Env.EnvVar read on a new thread gives its default value.
 */
package com.norlator.util.stackenv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvTest
{
    @Test
    public void getGivesTheDefaultOnAThreadThatNeverEnteredAMethod() throws Exception
    {
        final Env.EnvVar<String> variable = new Env.EnvVar<String>("default");
        // A one-element array lets the lambda hand its result back, since a lambda cannot assign a
        // local variable.
        final Object[] value = new Object[1];
        final Thread thread = new Thread(() -> value[0] = variable.get());
        thread.start();
        // join waits for the thread and makes its write to value visible here.
        thread.join();
        assertEquals("default", value[0]);
    }
}

/*
 * Checks ValidationResult: only the no-argument constructor and reset produce success, and
 * toString writes the state followed by any message.
 */
package com.norlator.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationResultTest
{
    @Test
    public void onlySuccessIsSuccessAndResetKeepsTheMessage()
    {
        assertTrue(new ValidationResult().isSuccess());
        assertEquals("success", new ValidationResult().toString());
        // Any kind passed to the constructor, even warning, counts as a failure.
        assertFalse(new ValidationResult("odd", ErrorKind.warning).isSuccess());

        final ValidationResult r = new ValidationResult("Missing id", ErrorKind.error);
        assertFalse(r.isSuccess());
        assertEquals("error Missing id", r.toString());
        // reset sets the state back to success but keeps the message, so the text changes from
        // "error Missing id" to "success Missing id".
        r.reset();
        assertTrue(r.isSuccess());
        assertEquals("success Missing id", r.toString());
    }
}

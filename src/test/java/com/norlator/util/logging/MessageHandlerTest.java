/*
 * Checks the message handler types, either by routing messages into Keeper, which records each one
 * as text, or by capturing what DefaultMessageHandler and LoggingUtils print. Handlers compose:
 * MultiMessageHandler fans a message out, FilteredMessageHandler drops what is below its level,
 * DelegateMessageHandler forwards to a handler that can be swapped, and LoggerMessageHandler drops
 * messages below its set level. MessageHandlerOutputStream turns written bytes into one message
 * per line. Standard streams are replaced only inside try blocks and put back in finally.
 */
package com.norlator.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.message.Locator;

public class MessageHandlerTest
{
    /** Keeps what it is given, as "level: message". */
    private static final class Keeper extends AbstractMessageHandler
    {
        /**
         * Holds the messages in the order report received them.
         */
        final List<String> got = new ArrayList<String>();

        @Override
        public void report(final LogMessage msg)
        {
            // levelString is indexed by the int level, giving names such as warning or hint.
            got.add(LogMessageConstants.levelString[msg.getLevel()] + ": " + msg.getMessage());
        }
    }

    private static String stderrOf(final Runnable r)
    {
        final PrintStream old = System.err;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so every print reaches the buffer before the buffer is read.
        System.setErr(new PrintStream(buf, true));
        try
        {
            r.run();
        }
        finally
        {
            // Restored in finally so that a failing runnable cannot leave stderr redirected for
            // other tests.
            System.setErr(old);
        }
        return buf.toString();
    }

    @Test
    public void defaultHandlerPrintsLocatedMessagesFromHintUp()
    {
        final String err = stderrOf(() -> {
            final DefaultMessageHandler h = new DefaultMessageHandler();
            h.warning("w", new Locator(null, "file:/x.ttcn3", 3, 4));
            // log sits below hint and is not printed, while hint is printed, without any location.
            h.log("dropped");
            h.hint("h");
        });
        assertEquals("file:/x.ttcn3:3:4: warning: w\nhint: h\n", err.replace("\r", ""));
    }

    @Test
    public void filteredMultiAndDelegateHandlersRoute()
    {
        final Keeper all = new Keeper();
        final Keeper errors = new Keeper();
        final Keeper later = new Keeper();
        // all gets every message, and errors sees only what passes the ERROR filter, so the
        // warning is dropped there.
        final DelegateMessageHandler h = new DelegateMessageHandler(
            new MultiMessageHandler(all, new FilteredMessageHandler(errors, LogMessage.ERROR)));
        h.warning("w");
        h.error("e");
        // After setHandler, the delegate forwards only to later, so the failure reaches neither of
        // the earlier keepers.
        h.setHandler(later);
        h.failure("f");
        assertEquals(List.of("warning: w", "error: e"), all.got);
        assertEquals(List.of("error: e"), errors.got);
        assertEquals(List.of("failure: f"), later.got);
    }

    @Test
    public void outputStreamReportsEachLineAndRefusesAfterClose() throws IOException
    {
        final Keeper k = new Keeper();
        final MessageHandlerOutputStream out = new MessageHandlerOutputStream(LogMessage.ERROR, k);
        // "\r\n" counts as one break, the empty line between is not reported, and "two" has no
        // break until close.
        out.write("one\r\n\ntwo".getBytes());
        out.close();
        // close reports the unfinished last line.
        assertEquals(List.of("error: one", "error: two"), k.got);
        // A write after close is accepted; only the following flush throws.
        out.write('x');
        try
        {
            out.flush();
            fail("flush after close");
        }
        catch (final IOException expected)
        {
            // closed
        }
    }

    @Test
    public void loggerForwardsByLevelAndDropsBelowItsLevel()
    {
        final Keeper k = new Keeper();
        final LoggerMessageHandler logger = new LoggerMessageHandler("t", null, k);
        // info reaches the handler as a hint.
        logger.info("i");
        logger.warning("w");
        // SEVERE drops warnings but still lets error and failure through.
        logger.setLevel(Level.SEVERE);
        logger.warning("dropped");
        logger.error("e");
        logger.failure("f");
        assertEquals(List.of("hint: i", "warning: w", "error: e", "failure: f"), k.got);
    }

    @Test
    public void loggingUtilsBindsParametersAfterATimestamp()
    {
        final PrintStream old = System.out;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            // The {0} and {1} placeholders are filled in order from the arguments.
            LoggingUtils.log("read {0} of {1}", "a.ttcn3", 2);
        }
        finally
        {
            System.setOut(old);
        }
        assertTrue(buf.toString(),
            buf.toString().matches("\\[\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] read a\\.ttcn3 of 2\\R"));
    }

    @Test
    public void outputStreamMapsHighBytesOneToOne() throws IOException
    {
        final Keeper k = new Keeper();
        final MessageHandlerOutputStream out = new MessageHandlerOutputStream(LogMessage.WARNING, k);
        // In ISO-8859-1, é is the single byte 0xE9. The stream must map it back to the char with
        // that same code.
        out.write("caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(List.of("warning: caf\u00e9"), k.got);
    }
}

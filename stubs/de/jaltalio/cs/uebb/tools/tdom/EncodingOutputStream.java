/*
 * Stand-in for the typed-DOM toolkit's binary encoder stream (de.jaltalio.cs.uebb.tools.tdom),
 * which no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes ints and strings to a stream, with no buffering of its own. DecodingInputStream reads
 * them back.
 */
public class EncodingOutputStream extends FilterOutputStream {

    /**
     * The strings written so far, each with its index.
     */
    private final Map<String, Integer> strings = new HashMap<String, Integer>();

    public EncodingOutputStream(final OutputStream out) {
        super(out);
    }

    /**
     * Writes four bytes, high byte first.
     */
    public void writeInt(final int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Writes the index of the string. A string not written before gets the next free index, followed
     * by its UTF-8 byte count and bytes.
     */
    public void writeString(final String s) throws IOException {
        final Integer index = strings.get(s);
        if (index != null) {
            writeInt(index);
            return;
        }
        writeInt(strings.size());
        strings.put(s, strings.size());
        final byte[] code = s.getBytes(StandardCharsets.UTF_8);
        writeInt(code.length);
        out.write(code);
    }
}

/*
 * Stand-in for the typed-DOM toolkit's binary decoder stream (de.jaltalio.cs.uebb.tools.tdom),
 * which no registry serves. It holds only what this project calls.
 */
package de.jaltalio.cs.uebb.tools.tdom;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what EncodingOutputStream writes, with no buffering of its own.
 */
public class DecodingInputStream extends FilterInputStream {

    /**
     * The strings read so far, in the order of their indexes.
     */
    private final List<String> strings = new ArrayList<String>();

    public DecodingInputStream(final InputStream in) {
        super(in);
    }

    /**
     * Reads four bytes, high byte first.
     *
     * @throws EOFException if the stream ends before
     */
    public int readInt() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            final int b = in.read();
            if (b == -1) {
                throw new EOFException();
            }
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Reads a string index; at the next free index the string itself follows.
     *
     * @throws IOException if the index is unknown or the stream ends before
     */
    public String readString() throws IOException {
        final int index = readInt();
        if (index < 0 || index > strings.size()) {
            throw new IOException("unknown string index " + index);
        }
        if (index < strings.size()) {
            return strings.get(index);
        }
        final byte[] code = new byte[readInt()];
        for (int i = 0; i < code.length;) {
            final int n = in.read(code, i, code.length - i);
            if (n == -1) {
                throw new EOFException();
            }
            i += n;
        }
        final String s = new String(code, StandardCharsets.UTF_8);
        strings.add(s);
        return s;
    }
}

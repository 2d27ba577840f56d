/*
 * Writes data with ExtendedEncodingOutputStream and reads it back with
 * ExtendedDecodingInputStream, checking CodecUtils.encodeMapping and decodeMapping on a map of
 * Point values along with the uncached string calls. Point is a small Encodable whose decode reads
 * fields in the order encode writes them, and the anonymous Decoder builds a fresh Point for each
 * entry. A second case feeds bytes that end inside a string and expects EOFException.
 */
package com.norlator.util.tdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class CodecUtilsTest
{
    private static class Point implements Encodable
    {
        String label;

        int x;

        /**
         * decode must read in this same order, label then x.
         */
        public void encode(final ExtendedEncodingOutputStream out) throws IOException
        {
            out.writeString(label);
            out.writeInt(x);
        }

        public void decode(final ExtendedDecodingInputStream in) throws IOException
        {
            label = in.readString();
            x = in.readInt();
        }

        @Override
        public String toString()
        {
            return label + x;
        }
    }

    private static Point point(final String label, final int x)
    {
        final Point p = new Point();
        p.label = label;
        p.x = x;
        return p;
    }

    @Test
    public void aMappingAndUncachedStringsReadBackAsWritten() throws IOException
    {
        // A LinkedHashMap fixes the entry order for writing.
        final Map<String, Point> mapping = new LinkedHashMap<String, Point>();
        mapping.put("a", point("a", 1));
        // The key "a" and both labels "a" write the same string several times. -70000 lies outside
        // the 16-bit range, so the full int must survive.
        mapping.put("b", point("a", -70000));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ExtendedEncodingOutputStream out = new ExtendedEncodingOutputStream(bytes);
        CodecUtils.encodeMapping(out, mapping);
        // The same non-ASCII text is written twice with the uncached call, after the mapping.
        out.writeStringUncached("\u00e9t\u00e9");
        out.writeStringUncached("\u00e9t\u00e9");

        final ExtendedDecodingInputStream in =
            new ExtendedDecodingInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The target already holds "old"; decoding adds to it, and the expected map shows the
        // entry kept.
        final Map<String, Point> back = new HashMap<String, Point>();
        back.put("old", point("o", 0));
        CodecUtils.decodeMapping(in, back, new Decoder<Point>() {
            public Point decode(final ExtendedDecodingInputStream s) throws IOException
            {
                final Point p = new Point();
                p.decode(s);
                return p;
            }
        });
        // A TreeMap sorts the keys so that toString gives a fixed order.
        assertEquals("{a=a1, b=a-70000, old=o0}", new java.util.TreeMap<String, Point>(back)
            .toString());
        assertEquals("\u00e9t\u00e9", in.readStringUncached());
        assertEquals("\u00e9t\u00e9", in.readStringUncached());
        // -1 shows that nothing was left after the two strings.
        assertEquals(-1, in.read());
    }

    @Test
    public void aCutOffStringIsAnEndOfFile() throws IOException
    {
        final ExtendedDecodingInputStream in =
            new ExtendedDecodingInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 5, 'a'}));
        try {
            // Reading must fail with EOFException rather than return a short string.
            in.readStringUncached();
            fail();
        } catch (EOFException e) {
            // expected
        }
    }
}

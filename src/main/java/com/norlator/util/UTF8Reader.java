/*
 * Decodes a byte stream as UTF-8 and drops a leading UTF-8 byte order mark. The nested filter
 * stream reads up to three bytes on the first read call and skips them if they form the mark;
 * otherwise it hands them back before any further bytes come from the underlying stream.
 * Constructors that take another charset or decoder throw UnsupportedOperationException once the
 * superclass constructor has run.
 */
package com.norlator.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class UTF8Reader extends InputStreamReader {
    public static final class BOMIgnoringInputStream extends FilterInputStream {
        /**
         * -1 means the mark has not been checked yet; afterwards it is the index of the next
         * buffered byte to hand back.
         */
        private int localIndex = -1;

        /**
         * Index of the last valid byte in localBuffer, one less than the count read, so an empty
         * stream gives -2.
         */
        private int maxLocalIndex;

        private byte[] localBuffer = new byte[3];

        public BOMIgnoringInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            readBOM();
            // localIndex past maxLocalIndex means the buffer is used up or was skipped as a mark
            // (3 > 2).
            if (localIndex > maxLocalIndex) {
                return super.read();
            }
            // Masking with 0xff keeps the result in 0..255, as the read contract requires.
            return localBuffer[localIndex++] & 0xff;
        }

        @Override
        public int read(byte[] buf, int offset, int length) throws IOException {
            readBOM();
            if (localIndex > maxLocalIndex) {
                return super.read(buf, offset, length);
            }
            // Buffered bytes are copied first; the rest of the request is then filled from the
            // stream.
            int i = 0;
            while (localIndex <= maxLocalIndex && i < length) {
                buf[offset + i] = localBuffer[localIndex];
                i++;
                localIndex++;
            }
            int n = super.read(buf, offset + i, length - i);
            // At end of stream only the buffered count is returned: for a two-byte input, the
            // first call returns 2 and the next gets -1 from the stream.
            return n < 0 ? i : n + i;
        }

        @Override
        public int read(byte[] buf) throws IOException {
            return read(buf, 0, buf.length);
        }

        /**
         * Runs its check once; only a full three-byte first read is compared with the mark.
         */
        private final void readBOM() {
            if (localIndex < 0) {
                try {
                    maxLocalIndex = in.read(localBuffer) - 1;
                    if (maxLocalIndex == 2) {
                        // bom = EF BB BF
                        if (localBuffer[0] == (byte) 0xEF
                                && localBuffer[1] == (byte) 0xBB
                                && localBuffer[2] == (byte) 0xBF) {
                            // 3 exceeds maxLocalIndex 2, so all three mark bytes are skipped.
                            localIndex = 3;
                        } else {
                            localIndex = 0;
                        }
                    } else {
                        localIndex = 0;
                    }
                } catch (IOException e) {
                    // ignore
                    localIndex = 3;
                }
            }
        }
    }

    private static final String ERROR_MSG = "Encoding cannot be changed. Defaults to UTF-8";

    /**
     * Creates a UTF8Reader that ignores BOM (byte order mark) of the UTF-8
     * stream.
     * 
     * @param in
     *            the input stream
     */
    public UTF8Reader(InputStream in) {
        // Looks up UTF-8 by name among the available charsets.
        super(new BOMIgnoringInputStream(in), Charset
                .availableCharsets().get("UTF-8"));
    }

    /**
     * Buffers the file stream beneath the mark-skipping filter.
     */
    public UTF8Reader(File outputFile) throws FileNotFoundException {
        this(new BufferedInputStream(new FileInputStream(outputFile)));
    }

    public UTF8Reader(String parent, String child)
    throws FileNotFoundException {
        this(new File(parent, child));
    }

    /**
     * The superclass constructor runs first, so the exception is thrown after it and the caller
     * never gets an instance.
     */
    public UTF8Reader(InputStream in, String charsetName)
    throws UnsupportedEncodingException {
        super(in, charsetName);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

    public UTF8Reader(InputStream in, Charset cs) {
        super(in, cs);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

    public UTF8Reader(InputStream in, CharsetDecoder enc) {
        super(in, enc);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

}

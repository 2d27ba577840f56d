/*
 * Presents a window of another stream as a stream of its own, framed by optional prefix and suffix
 * strings. The constructor skips byteOffset bytes by reading them, then read() serves the prefix
 * characters, then up to length bytes of the stream, then the suffix characters, tracking its
 * position in byteOffset against totalLength. read(byte[], int, int) and available() are built on
 * that same counter.
 */
package com.norlator.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
	private long byteOffset;
	private long length;

	// optional strings to prepend and append
	private long prependLength;
	private long appendLength;
	private String prepend;
	private String append;
	private long totalLength;

	private final BufferedInputStream br;

	public LimitedInputStream(InputStream is, long byteOffset, long length,
			String prepend, String append) throws IOException {
		br = new LookAheadInputStream(is);
		init(byteOffset, length, prepend, append);
	}

	private void init(long byteOffset, long length, String prepend,
			String append) throws IOException {
		// Skips by reading single bytes, so a stream shorter than byteOffset just hits its end
		// here without an exception.
		for (long i = 0; i < byteOffset; i++) {
			br.read();
		}
		this.length = length;
		this.byteOffset = 0;

		this.prepend = prepend;
		this.append = append;

		this.prependLength = (prepend == null) ? 0 : prepend.length();
		this.appendLength = (append == null) ? 0 : append.length();
		this.totalLength = prependLength + length + appendLength;
	}

	@Override
	public int read() throws IOException {
		if (byteOffset >= totalLength) {
			return -1;
		} else if (byteOffset < prependLength) {
			// Casting the char to byte keeps only its low 8 bits, and the mask turns the result
			// into the range 0..255.
			return (byte) prepend.charAt((int) (byteOffset++)) & 0xff;
		} else if (byteOffset >= prependLength + length) {
			// With prepend "ab", length 3 and append "c", position 5 gives index 5 - 2 - 3 = 0 of
			// append.
			return (byte) append.charAt((int) (byteOffset++ - prependLength - length)) & 0xff;
		} else {
			byteOffset++;
			return br.read();
		}
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		for (int i = 0; i < length; i++) {
			int abyte = read();
			if (abyte < 0) {
				if (i == 0) {
					return -1;
				} else {
					return i;
				}
			}
			buf[offset + i] = (byte) abyte;
		}
		return length;
	}

	@Override
	public int available() throws IOException {
		// Caps the count at 1024, and it counts the prefix and suffix characters that are left.
		return (int) Math.min(totalLength - byteOffset, 1024);
	}

	@Override
	public void close() throws IOException {
		br.close();
		super.close();
	}
}

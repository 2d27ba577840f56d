package com.norlator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Allows to read from a file with an offset set, such that
 * the offset becomes the reported start and the length is
 * limited. EOF is reached, when end of the limited length
 * is reached. The maximum number of returned bytes in
 * available() is 1024.
 *
 * Mark and reset are not supported
 */
public class LimitedFileInputStream extends InputStream {
	private long byteOffset;

	private final RandomAccessFile randomAccessFile;

	private long length;

	// optional strings to append and prepend to the read strings
	private long prependLength;
	private long appendLength;
	private String prepend;
	private String append;
	private long totalLength;


	public LimitedFileInputStream(File file, long byteOffset, long length, String prepend, String append) throws IOException {
		randomAccessFile = new RandomAccessFile(file, "r");
		init(byteOffset, length, prepend, append);
	}

	private void init(long byteOffset, long length, String prepend, String append) {
		try {
			// A failed seek is only logged, and the stream is still built.
			randomAccessFile.seek(byteOffset);
		} catch (IOException e) {
			System.err.println("Unable to seek inside file.");
			e.printStackTrace();
		}
		this.length     = length;
		// From here on byteOffset counts positions in the combined stream: prepend, then length
		// file bytes, then append.
		this.byteOffset = 0;

		this.prepend = prepend;
		this.append  = append;

		this.prependLength = (prepend == null)? 0 : prepend.length();
		this.appendLength  = (append  == null)? 0 : append.length();
		// Example: prepend "ab", length 10 and append "c" give 13.
		this.totalLength   = prependLength + length + appendLength;
	}

	@Override
	public int read() throws IOException {
		if (byteOffset   >= totalLength) {
			return -1;
		} else if (byteOffset < prependLength) {
			// The cast keeps only the low 8 bits of each char. The mask keeps the result in
			// 0..255, so it is never mistaken for -1.
			return (byte) prepend.charAt((int) (byteOffset++) ) & 0xff;
		} else if (byteOffset >= prependLength + length) {
			return (byte) append.charAt((int) (byteOffset++ - prependLength - length)) & 0xff;
		} else {
			byteOffset++;
			return randomAccessFile.read();
		}
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		// Copies byte by byte. It returns -1 only if nothing was read, and returns 0 when length
		// is 0.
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
		// Capped at 1024 as documented; the cast is safe because of the cap.
		return (int) Math.min(totalLength - byteOffset, 1024);
	}

	@Override
	public void close() throws IOException {
		randomAccessFile.close();
		super.close();
	}
}

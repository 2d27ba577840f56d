package com.norlator.util;

import java.io.IOException;
import java.io.Reader;

/**
 * BitarrayInputStream, capable to read single bits
 * 
 */
public class BitArrayReader extends Reader {
	private byte fByteArray[] = null; // The array where the bits are stored
	private int fRelevantBits = 0; // The number of meaningful bits
	private int fBitpos = 0; // The next bit to be read

	/**
	 * Constructor for a BitarrayInputStream
	 * 
	 * @param buf
	 *            byte array
	 */
	public BitArrayReader(byte buf[]) {
		// Copies buf, so later changes to the caller's array do not affect this reader.
		this.fByteArray = new byte[buf.length];
		System.arraycopy(buf, 0, this.fByteArray, 0, buf.length);
		this.fRelevantBits = buf.length * 8;
	}

	/**
	 * Constructor for a BitarrayInputStream
	 * 
	 * @param buf
	 *            byte array
	 * @param bitlength -
	 *            the length representing the number of meaningful bits
	 * @throws IOException -
	 *             if an invalid bitlength argument is provided
	 */
	public BitArrayReader(byte buf[], int bitlength) throws IOException {
		// bitlength may be less than the buffer holds, and bits after it are never read.
		if (bitlength > buf.length * 8) {
			throw new IOException("Invalid bitlength argument: " + bitlength);
		}

		this.fByteArray = new byte[buf.length];
		System.arraycopy(buf, 0, this.fByteArray, 0, buf.length);
		this.fRelevantBits = bitlength;
	}

	/**
	 * Closes the stream. (this is simply a no-op)
	 */
	public void close() throws IOException {
		return;
	}

	/**
	 * Marks current position. (this is simply a no-op)
	 */
	public void mark(int readAheadLimit) throws IOException {
		return;
	}

	/**
	 * Determines if this Reader supports mark() and reset().
	 */
	public boolean markSupported() {
		// mark, reset and skip do nothing, so this reader can only move forward, one bit per
		// read().
		return false;
	}

	/**
	 * Read single bit from in-memory string
	 * 
	 * @return an int representing the next 0|1 bit
	 */
	public int read() throws IOException {
		// Reads MSB first, matching BitArrayOutputStream.writeBit.
		int thePos = 7 - (fBitpos % 8);
		byte theByte;

		// too many bits requested... there is no memory
		if (fBitpos >= fRelevantBits || (fBitpos >> 3) >= fByteArray.length) {
			return -1;
		} else {
			theByte = fByteArray[fBitpos >> 3];
			int i = getBit(thePos, theByte);
			fBitpos++;
			return i;
		}

	}

	/**
	 * Reading the bits is not implemented, always returns 0
	 */
	public int read(byte cbuf[]) throws IOException {
		return 0;
	}

	/**
	 * Reading into a char array is not implemented, always returns 0
	 * 
	 * @param cbuf
	 *            array to be read into
	 * @param off
	 *            position of first bit to be read
	 * @param len
	 *            number of bits to read
	 */
	public int read(char[] cbuf, int off, int len) {
		return 0;
	}

	/**
	 * Determines if the stream is ready for a read operation
	 */
	public boolean ready() throws IOException {
		return false;
	}

	/**
	 * Resets the stream. (this is simply a no-op)
	 * 
	 */
	public void reset() throws IOException {

	}

	/**
	 * Skips over a certain number of bits
	 * 
	 * @param n
	 *            The number of bits to skip
	 * 
	 * 
	 * @return Always returns 0 and doesn't actually skip any bits
	 */
	public long skip(long n) throws IOException {
		return 0;
	}

	/**
	 * get a bit from the value
	 * 
	 * @param pos
	 *            the pos from 0..7
	 * @param theByte
	 *            the byte to examine
	 * @return 1 or 0
	 */
	private int getBit(int pos, byte theByte) {
		if (((1 & (theByte >> pos)) == 1)) {
			return 1;
		} else {
			return 0;
		}
	}
}

package com.norlator.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * BitarrayOutputStream, capable to write single bits
 */
public class BitArrayOutputStream extends OutputStream {
	/**
	 * Despite the name, the constructor below treats this value as a bit count, so the default
	 * array is 64 / 8 + 1 = 9 bytes.
	 */
	private static final int DEFAULT_SIZE_IN_BYTES = 64;
	// number of bytes added when the array runs full
	private static final int INCREMENT = 4;
	private byte fByteArray[] = null; // The array where the bits are stored
	private int fBitcount = 0; // The next bit to be written
	private Integer fMark = null; // variable holding the marked position

	/**
	 * Default Constructor, initiates a BitarrayOutputStream with an internal
	 * array sized for 64 bits
	 */
	public BitArrayOutputStream() {
		// Passes 64 as the bit-size hint, which yields a 9-byte initial array.
		this(DEFAULT_SIZE_IN_BYTES);

	}

	/**
	 * Constructor allowing to provide a hint on the space needed by the calling
	 * function. A minimum of 8 bits will be reserved
	 * internal
	 * 
	 * @param sizeInBits
	 *            an approximate size needed in bits.
	 */
	public BitArrayOutputStream(int sizeInBits) {
		// Always reserves one byte more than the whole bytes in the hint: 0 gives 1 byte, 64 gives
		// 9, 70 gives 9.
		fByteArray = new byte[(sizeInBits / 8) + 1];

	}

	/**
	 * Marks current position.
	 */
	public void mark() {
		this.fMark = this.fBitcount;
	}

	/**
	 * Closes the stream. (this is simply a no-op)
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public void close() throws IOException {

	}

	/**
	 * Resets the stream and clears all stored bits
	 */
	public void reset() {
		// The mark is left as it is. The array is zeroed because the byte-array write ORs new bits
		// into a partly written last byte, so unwritten bits must be 0.
		this.fBitcount = 0;
		int i = this.fByteArray.length;
		while (i-- > 0) {
			this.fByteArray[i] = 0;
		}

	}

	/**
	 * Returns the number of bits
	 * internal
	 * 
	 * @return the number of bits currently written
	 */
	public int size() {
		return fBitcount;
	}

	/**
	 * Returns a newly initialised byte[] containing only the significant
	 * bits
	 * internal
	 */
	public byte[] toByteArray() {
		// Bits in the last byte after fBitcount are copied as they are stored, not masked.
		int noOfBytes = calcMinBytes();
		byte[] returnendArray = new byte[noOfBytes];
		System.arraycopy(this.fByteArray, 0, returnendArray, 0,
				returnendArray.length);
		return returnendArray;
	}

	// Private methods below

	/**
	 * Calculates the minimum bytes needed to represent the current bitcount
	 * internal
	 * 
	 * @return number of minimum bytes needed to represent the value
	 */
	private int calcMinBytes() {
		// Rounds the bit count up to whole bytes: 16 bits give 2 bytes, 13 bits give 2 bytes.
		if ((fBitcount & 0x7) == 0) {
			return fBitcount >> 3;
		} else {
			return (fBitcount >> 3) + 1;
		}
	}

	/**
	 * Writes a single bit to the internal array (delegate method to writeBit)
	 * 
	 * @param i
	 *            the 0|1 value of the bit to be written
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public void write(int i) throws IOException {
		writeBit(i);
	}

	/**
	 * Writes the significant bits to another OutputStream
	 * 
	 * @param out
	 *            OutputStream to dump the read bits to.
	 * @exception IOException
	 *                If an I/O error occurs
	 * 
	 * @exception IOException
	 *                Throws IOException if the fByteArray currently does not
	 *                end on byte boundaries
	 */
	public void writeTo(OutputStream out) throws IOException {
		// Only a whole number of bytes can be passed on, so an unaligned bit count is rejected
		// before anything is written.
		if ((fBitcount & 0x7) != 0) {
			throw new IOException(
					"bitarray stream can not be represented by integral amount of bytes");
		}
		out.write(this.fByteArray, 0, this.calcMinBytes());

	}

	/**
	 * write 32 bit int value)
	 * 
	 * @param integerValue
	 *            the integer value
	 * @throws IOException
	 *             If an I/O error occurs occurs
	 */
	public void writeInt(int integerValue) throws IOException {
		// An unaligned position throws an unchecked RuntimeException, not an IOException.
		if ((fBitcount & 0x7) != 0) {
			throw new RuntimeException(
					"Can (yet) not write the integer on non-byte boundaries");
		} else {
			byte[] toWrite = intToByteArray(integerValue);
			write(toWrite);

		}
	}

	/**
	 * write a number of bits encoded as int value in Big Endian Interpretation
	 * (MSB first)
	 * 
	 * @param integerValue
	 *            the integer value to write
	 * @param len
	 *            the number of bits of the integer value to write
	 * @throws IOException
	 *             if something of the input stream results in an IO-Exception
	 */
	public void writeInt(int integerValue, int len) throws IOException {
		writeInt(integerValue, len,
				BitArrayInputStream.Endianness.BIG_ENDIAN);
	}

	/**
	 * write a number of bits encoded as int value according to the specified
	 * byte order interpretation
	 * 
	 * @param integerValue
	 *            the integer value to write
	 * @param len
	 *            the len of the number of bits to write
	 * @param order
	 *            the byte order
	 * @throws IOException
	 *             if writing of the value results in an IO-Exception
	 */
	public void writeInt(int integerValue, int len, BitArrayInputStream.Endianness order)
			throws IOException {
		if (len < 0 || len > 32) {
			throw new IllegalArgumentException(
					"len was not between 0 and 32. len was " + len);
		}
		// Left-justifies the value so its low len bits become the top bits. For example, len 12
		// and 0xABC give a shift of 20 and 0xABC00000; higher bits are shifted out.
		int toShift = 32 - len;
		int result = integerValue << toShift;
		if (BitArrayInputStream.Endianness.LITTLE_ENDIAN.equals(order)) {
			if (len % 8 != 0) {
				throw new IllegalArgumentException(
						"little-endian encoding only supported for byte aligned integers");
			}
			result = HexUtil.flipLeftBytes(result, len);
		}
		byte[] toWrite = intToByteArray(result);
		// Writes only the top len bits of the big-endian bytes. With len 0, write returns at once
		// and nothing is written.
		write(toWrite, 0, len);
	}

	/**
	 * write an arbitrary length BigInteger value in Big Endian byte order
	 * 
	 * @param bigIntegerValue
	 *            the BigInteger Value to write
	 * @param len
	 *            the len of the number of bits to write
	 * @throws IOException
	 *             if writing the value results in an IO-Exception
	 */
	public void writeBInt(BigInteger bigIntegerValue, int len)
			throws IOException {
		writeBInt(bigIntegerValue, len,
				BitArrayInputStream.Endianness.BIG_ENDIAN);
	}

	/**
	 * write an arbitrary length BigInteger value in the specified byte order.
	 * little endian byteorder is only supported for len%8==0 (byte aligned)
	 * values!
	 * 
	 * @param bigIntegerValue
	 *            the BigInteger value to write
	 * @param len
	 *            the len of the number of bits to write
	 * @param order
	 *            the byte order in which to write the value
	 * @throws IOException
	 *             if writing the value results in an IO-Exception
	 */
	public void writeBInt(BigInteger bigIntegerValue, int len,
			BitArrayInputStream.Endianness order) throws IOException {
		if (len < 1) {
			throw new IllegalArgumentException(
					"invalid length argument to readBInt()");
		}
		// Rounds len up to whole bytes, and encLeftover is the bit count of the partial byte: len
		// 12 gives 2 bytes and 4.
		int encBytes = (len + 7) >> 3;
		int encLeftover = len % 8;
		// toByteArray is minimal two's complement and may carry an extra leading sign byte, so its
		// length can differ from encBytes.
		byte[] biBytes = bigIntegerValue.toByteArray();
		byte[] toWrite = null;
		if (biBytes.length == encBytes) {
			toWrite = biBytes;
		} else {
			toWrite = new byte[encBytes];
			// Sign-extends negative values so the padding bytes keep the value negative.
			if (bigIntegerValue.signum() == -1) {
				// negativ -> 11111111
				for (int i = 0; i < toWrite.length; i++) {
					toWrite[i] = (byte)0xff;
				}
			}
			// A negative offset means the value has more bytes than encBytes, so only its
			// low-order bytes are kept.
			int offset = toWrite.length - biBytes.length;
			if (offset < 0) {
				// the returned value is maybe longer than the encoded length
				System.arraycopy(biBytes, -offset, toWrite, 0, toWrite.length);
			} else {
				System.arraycopy(biBytes, 0, toWrite, offset, biBytes.length);
			}
		}
		if (BitArrayInputStream.Endianness.LITTLE_ENDIAN.equals(order)) {
			if (encLeftover != 0) {
				throw new IllegalArgumentException(
						"little-endian encoding only supported for byte aligned integers");
			}
			HexUtil.flipLeftBytes(toWrite, encBytes);
		}
		// the write operation shall not write the signum byte which is possible
		// introduced
		// by using toByteArray()
		if (encLeftover == 0) {
			write(toWrite, 0, len);
		} else {
			// Skips the unused high bits of the first byte. For len 12, 4 bits are skipped and the
			// last 12 bits are written.
			write(toWrite, 8 - encLeftover, len);
		}
	}

	/*
	 * Private methods
	 */

	/**
	 * Returns an array of bytes
	 * 
	 * @param integerValue
	 *            int value to write to array
	 * @return byte array
	 */
	private byte[] intToByteArray(int integerValue) {
		// Big-endian: the most significant byte goes to index 0.
		byte[] returnValue = new byte[4];
		returnValue[0] = (byte) ((integerValue >> 24) & 0xFF);
		returnValue[1] = (byte) ((integerValue >> 16) & 0xFF);
		returnValue[2] = (byte) ((integerValue >> 8) & 0xFF);
		returnValue[3] = (byte) ((integerValue >> 0) & 0xFF);
		return returnValue;
	}

	/**
	 * Function writes a single bit to the bit array (fByteArray)
	 * 
	 * internal
	 * 
	 * @param i
	 *            Value to add
	 */
	private void writeBit(int i) {
		// Grows by INCREMENT bytes only when the next bit's byte lies past the array end.
		if ((fBitcount >> 3) >= this.fByteArray.length) {
			increaseSpace();
		}

		int theByte = fBitcount >> 3;
		// 7- , use the leftmost bit first
		int thePosInByte = 7 - (fBitcount & 0x7);
		// Only the lowest bit of i counts: 2 writes 0 and 3 writes 1.
		if (((byte) i & 1) == 1) {
			fByteArray[theByte] = (byte) (fByteArray[theByte] | (1 << thePosInByte));
		} else {
			// A 0 is cleared explicitly, because the target byte may still hold earlier content.
			int mask = ~(1 << thePosInByte);
			fByteArray[theByte] = (byte) (fByteArray[theByte] & mask);
		}
		incBitcount();

	}

	/**
	 * increase the ByteArray
	 * 
	 * @param neededInBytes
	 *            extend by a number to reach this space
	 */
	private void increaseSpace(int neededInBytes) {
		// The existing bytes are copied over, and the added bytes start at 0.
		byte[] newArray = new byte[fByteArray.length + neededInBytes];
		System.arraycopy(fByteArray, 0, newArray, 0, fByteArray.length);
		fByteArray = newArray;
	}

	/**
	 * increase the ByteArray
	 */
	private void increaseSpace() {
		increaseSpace(INCREMENT);
	}

	/**
	 * increment the var to point to the next free bit (0)
	 */
	private void incBitcount() {
		fBitcount++;

	}

	/**
	 * increment the var to point to the next free bit
	 * 
	 * @param amount
	 *            number of bits to increase
	 */
	private void incBitcount(int amount) {
		fBitcount += amount;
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

	/**
	 * Function writes the bytes of an array into the ByteArrayOutputStream
	 * 
	 * @param b
	 *            byte array to be written
	 */
	public void write(byte[] b) throws IOException {

		write(b, 0, b.length << 3);

	}

	/**
	 * Function writes numbers of bits from the array b (starting with index
	 * off) to the bitstream corresponding off </br> >>>java.io.OutputStream
	 * 
	 * internal
	 * 
	 * @param b
	 *            byte array
	 * @param off
	 *            first bit in array to be written
	 * @param len
	 *            number of bits to be written
	 * @throws ArrayIndexOutOfBoundsException
	 *             if off or len are negative or exceed the bits of b
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		// A zero len returns before the bounds check, so off is not checked against b in that
		// case.
		if (off < 0) {
			throw new ArrayIndexOutOfBoundsException("negative off parameter");
		} else if (len < 0) {
			throw new ArrayIndexOutOfBoundsException("negative len parameter");
		} else if (len == 0) {
			return;
		} else if (off + len > (b.length << 3)) {
			throw new ArrayIndexOutOfBoundsException(
					"off and len greater than available bytes in array");
		}

		// calculate minimum number of bytes to be reserved for current bit
		// position and len, ceil to have 0 on the right for later bit-transfer
		int ceilLen = len + 7; // if offset = 5, len = to write is 2: min we need
								// is 14
		int byteLen = ((fBitcount & 0x7) + (off & 0x7) + ceilLen)
				>> 3;

		// temporary array used to shift the input
		byte[] copy = new byte[byteLen];

		// copy the bytes holding the bits to be written
		int copyLength = ((off & 0x7) + ceilLen) >> 3;
		// Copies the source bytes that hold bits off to off+len-1. For example, off 5 and len 6
		// give copyLength (5+13)>>3 = 2.
		System.arraycopy(b, off >> 3, copy, 0, copyLength);

		int front = off & 0x7;
		// Clears the bits in the first byte that come before off. For front 5, only the low 3 bits
		// stay.
		copy[0] = (byte) (((0xff & (copy[0] << front)) >>> front)); // clear
																		// bit
																		// on
																		// left
		int rest = (8 - (off + len) & 0x7) & 0x7; // six ->2
		copy[copyLength - 1] = (byte) ((0xff & copy[copyLength - 1]) >>> rest << rest);

		// A negative width moves the bits left, since BigInteger.shiftRight shifts left for
		// negative counts. For fBitcount 3 and off 5, the width is -2.
		int shiftWidth = (fBitcount & 0x7) - (off & 0x7);
		// shift copy (-shiftWidth) bits to left
		shiftRight(copy, shiftWidth);

		// If the stream is mid-byte, the first shifted byte is merged with OR and not overwritten,
		// which keeps the bits already written there.
		int startIndex = 0;
		if ((fBitcount & 0x7) != 0) {
			// write resting bit in last byte
			fByteArray[fBitcount >> 3] |= copy[0];
			startIndex = 1;
		}

		assureMemory(fBitcount + ceilLen);
		System.arraycopy(copy, startIndex, fByteArray,
				(fBitcount >> 3) + startIndex, copy.length - startIndex);
		incBitcount(len);

	}

	/**
	 * Treats b as an unsigned big-endian number. The result is right-aligned back into b, and any
	 * bytes beyond b's length on the left are dropped.
	 */
	private void shiftRight(byte[] b, int off) {
		BigInteger bi = new BigInteger(1, b);
		byte[] tmp = bi.shiftRight(off).toByteArray();

		if (tmp.length > b.length) {
			System.arraycopy(tmp, tmp.length - b.length, b, 0, b.length);
		} else if (tmp.length < b.length) {
			for (int i = 0; i < b.length; i++) {
				b[i] = 0;
			}
			System.arraycopy(tmp, 0, b, b.length - tmp.length, tmp.length);
		} else {
			System.arraycopy(tmp, 0, b, b.length - tmp.length, tmp.length);
		}
	}

	/**
	 * Ensure that there is enough room to hold bitsNeeded
	 * internal
	 * 
	 * @param bitsNeeded
	 */
	private void assureMemory(int bitsNeeded) {
		// Compares the bits requested with the free bits left after fBitcount.
		int currentSize = fByteArray.length * 8;
		int memoryNeeded = bitsNeeded - (currentSize - fBitcount);

		if (memoryNeeded <= 0) {
			return;
		}

		// Grows by the missing bit count divided by 8, rounded up.
		increaseSpace((memoryNeeded + 7) >> 3);
		return;
	}

	/**
	 * return the bits count that is marked.
	 * 
	 * @return return the bits count that is marked
	 */
	public int getMarkedBitsCnt() {
		// -1 signals that mark() has never been called.
		if (fMark == null) {
			return -1;
		}
		return this.fBitcount - this.fMark;
	}

	/**
	 * Reads marked bytes into cbuf.
	 * 
	 * @return the number of marked bits
	 */
	public int getMarked(byte cbuf[]) throws IOException {
		// An empty buffer returns 0 before the mark is looked at.
		if (cbuf.length == 0) {
			return 0;
		}

		int bits2read = (this.fMark == null) ? 0 : this.fBitcount - this.fMark;
		int block = 0;
		int pos = 0;

		if ((this.fBitcount >= 0) && (this.fMark != null)
				&& (bits2read <= (cbuf.length * 8))) {
			// When both ends are byte-aligned, whole bytes are copied.
			if (((this.fBitcount & 0x7) == 0) && ((this.fMark & 0x7) == 0)) {
				System.arraycopy(this.fByteArray, this.fMark >> 3, cbuf, 0,
						bits2read >> 3);
			} else if (((this.fMark & 0x7) == 0) && ((bits2read & 0x7) != 0)) {
				int blocks = (bits2read >> 3) + 1;
				int octetpos = this.fMark >> 3;

				// blocks: the number of bytes
				// octetpos: the index to start
				System.arraycopy(this.fByteArray, octetpos, cbuf, 0, blocks);

			} else if ((this.fMark & 0x7) != 0) {
				// With an unaligned mark, bits are copied one at a time and ORed into cbuf, so
				// bits already set in cbuf stay set.
				int theBit = 0;
				int j = 0;

				for (int i = 0; i < bits2read; i++) {
					block = i / 8;
					pos = i & 0x7;
					j = this.fMark + i;
					theBit = this.getBit(7 - (j & 0x7), this.fByteArray[j >> 3]);
					int shifted = (theBit << (7 - pos));

					cbuf[block] |= (shifted);
				}
				return bits2read;
			}
		} else {
			throw new IllegalArgumentException("invalid parameters to read");
		}
		return bits2read;
	}
}

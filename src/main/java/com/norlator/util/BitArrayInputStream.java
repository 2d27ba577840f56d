package com.norlator.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * <p>
 * <em>BitArrayInputStream</em> is a wrapper class for an array of bytes and
 * provides some additional features for reading multiple bits at one time from
 * the internal bytearray.
 * </p>
 */
public class BitArrayInputStream extends InputStream {

    /**
     * Defines the endianness of an integer.
     */
    public static enum Endianness {

        /**
         * The big endian (the most significant byte, bit is first) of an
         * integer.
         */
        BIG_ENDIAN,
        /**
         * The little endian (the most significant byte, bit is last) of an
         * integer.
         */
        LITTLE_ENDIAN;
    }

    private static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Bits are numbered from the most significant bit of byte 0. fBitpos is the index of the next
     * bit, and fRelevantBits is the end of the readable data.
     */
    private byte[] fByteArray = null;
    private byte[] fIntBuffer = new byte[4];
    private int fBitpos = 0;
    private int fRelevantBits = 0;
    private Integer fMark = null;
    private Integer fUserMark = null;
    private Integer fRollbackMark = null;
    private int fReadAheadLimit = 0;

    /**
     * Constructor that takes a octet array as input.
     *
     * @param buf
     *            The array of octets used as input.
     */
    public BitArrayInputStream(byte[] buf) {
        // Every bit of the buffer is data, so nothing is truncated.
        init(buf, buf.length << 3, false);
    }

    /**
     * Constructor that takes a octet array as input together with the relevant
     * bit length of this input array. Therefore not all bits in the octet array
     * are treated as 'relevant' being treated as data.
     *
     * @param buf
     *            Array of octets to serve as input
     * @param bitlength
     *            bit length of the relevant data.
     * @throws IOException
     *             if the bitlength parameter is invalid.
     */
    public BitArrayInputStream(byte[] buf, int bitlength) throws IOException {
        final int bufBits = buf.length << 3;
        if (bitlength > bufBits) {
            throw new IOException("Invalid bitlength argument: " + bitlength);
        }
        // Truncation is needed only when the last byte holds bits beyond bitlength.
        init(buf, bitlength, (bitlength & 7) != 0);
    }

    /**
     * Internal init method. Prevents code duplication
     *
     * @param buf
     *            Array of octets to serve as input
     * @param bitlength
     *            bit length of the relevant data.
     * @param truncate
     *            If true the last octet get truncated according to the number
     *            of bits.
     */
    private void init(byte[] buf, int bitlength, boolean truncate) {
        assert bitlength <= buf.length << 3;
        // Keeps only the bytes that hold relevant bits, e.g. 13 bits give 2 bytes. The stream
        // reads from this copy, not from the caller's array.
        fByteArray = new byte[bitlength + 7 >> 3];
        System.arraycopy(buf, 0, fByteArray, 0, fByteArray.length);
        fRelevantBits = bitlength;
        if (truncate) {
            truncateInternal();
        }
        // Marks position 0 with a limit covering all relevant bits, so reset() works right away
        // and fMark is never null afterwards.
        mark(fRelevantBits);
    }

    /**
     * Does nothing; the underlying array stays available.
     */
    @Override
    public void close() throws IOException {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readAheadLimit) {
        fMark = fBitpos;
        // The limit is stored as an absolute bit position.
        fReadAheadLimit = readAheadLimit + fBitpos;
    }

    /**
     * Sets the mark at the current position with the readAheadLimit set to the
     * last readAheadLimit used by the mark method.
     */
    public void mark() {
        // The stored limit is absolute, so the last relative limit is recovered by subtracting
        // the last mark position.
        mark(fReadAheadLimit - fMark);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        // Bit 0 of a byte in stream order is its most significant bit.
        int thePos = 7 - fBitpos % 8;
        // Returns one bit per call, as 0 or 1, or -1 at the end of the relevant data.
        if (fBitpos >= fRelevantBits || fBitpos >> 3 >= fByteArray.length) {
            return -1;
        }
        byte theByte = fByteArray[fBitpos >> 3];
        int i = getBit(thePos, theByte);
        incBitpos();
        return i;
    }

    /**
     * The read method as described in {@link java.io.Reader}.
     *
     * @see java.io.Reader#read(java.nio.CharBuffer)
     */
    @Override
    public int read(byte[] cbuf) throws IOException {
        // len is given in bits, so this asks for the full capacity of cbuf.
        return read(cbuf, 0, cbuf.length << 3);
    }

    /**
     * The read method as described in {@link java.io.Reader}. This method is
     * more or less compatible with the one in {@link java.io.Reader}, the offset
     * parameter is used differently though. The offset parameter in this method
     * is interpreted as a bit offset whereas in {@link java.io.Reader} it is
     * interpreted as a byte offset. That gives additional possibilities when
     * using this method and is the main reason for not calling this class a
     * subtype of Reader (Reader is byte oriented)
     *
     * @param cbuf
     *            The buffer the bits are fed into
     * @param off
     *            The position in the buffer where the output starts (see
     *            comment above)
     * @param len
     *            Amount of bits read
     * @return The amount of bits actually read
     */
    @Override
    public int read(byte[] cbuf, int off, int len) throws IOException {

        // An empty buffer returns 0 even at end of stream, so this check must come before the end
        // check.
        if (cbuf.length == 0) {
            return 0;
        } else if (getRemainingBits() <= 0) {
            return -1;
        } else if (off < 0 || len < 0 || (off + len >> 3) > cbuf.length
                || ((off + len >> 3) == cbuf.length && (off + len & 7) != 0)) {
            throw new IllegalArgumentException("invalid parameters to read");
        }

        // Reads fewer bits than asked when fewer remain, and the returned count says how many.
        if (getRemainingBits() < len) {
            len = getRemainingBits();
        }

        if (fBitpos % 8 == 0 && len % 8 == 0) { // fast rum
            System.arraycopy(fByteArray, fBitpos >> 3, cbuf, (off >> 3), len >> 3);
            incBitpos(len);
        } else if (fBitpos % 8 == 0 && len % 8 != 0) { // still fast
            int blocks = (len >> 3);
            int remainder = len & 7;
            int octetpos = (fBitpos >> 3);
            System.arraycopy(fByteArray, octetpos, cbuf, (off >> 3), blocks);
            octetpos += blocks;
            // Keeps only the top remainder bits of the partial byte, e.g. remainder 3 gives mask
            // 0xE0.
            cbuf[(off >> 3) + blocks] = (byte) ((fByteArray[octetpos] & ~((1 << (8 - remainder)) - 1)) & 0xFF);
            incBitpos(len);
        } else if (fBitpos % 8 != 0) {
            // double cycle necessary to shift all bits one place
            // to the left - all bits of a certain bit position must
            // be taken from one place
            int block = 0;
            int pos = 0;

            // Bits are ORed into cbuf, so the target bits must be zero beforehand.
            for (int i = 0; i < len; ++i) {
                block = (off >> 3) + (i >> 3);
                pos = i % 8;

                int theBit = getNextBit();

                int shifted = theBit << 7 - pos;
                cbuf[block] |= shifted;
            }
        }

        return len;
    }

    /**
     * The read method as described in {@link java.io.Reader}. This method is
     * more or less compatible with the one in {@link java.io.Reader}, the offset
     * parameter is used differently though. The offset parameter in this method
     * is interpreted as a bit offset whereas in {@link java.io.Reader} it is
     * interpreted as a byte offset. That gives additional possibilities when
     * using this method and is the main reason for not calling this class a
     * subtype of Reader (Reader is byte oriented)
     *
     * @param cbuf
     *            The buffer the bits are fed into
     * @param len
     *            Amount of bits read
     * @return The amount of bits actually read
     */
    public int read(byte[] cbuf, int len) throws IOException {
        if (cbuf.length == 0) {
            return 0;
        } else if (getRemainingBits() <= 0) {
            return -1;
        } else if (fBitpos < 0 || len < 0 || (len > cbuf.length * 8)) {
            throw new IllegalArgumentException("invalid parameters to read");
        }

        if (getRemainingBits() < len) {
            len = getRemainingBits();
        }

        if (fBitpos % 8 == 0 && len % 8 == 0) { // fast rum
            System.arraycopy(fByteArray, fBitpos >> 3, cbuf, 0, len >> 3);
            incBitpos(len);
        } else if (fBitpos % 8 == 0 && len % 8 != 0) { // still fast
            int blocks = (len >> 3) + 1;
            int octetpos = (fBitpos >> 3);
            // The partial last byte is copied whole, so bits past len carry source data. Callers
            // that need exact values shift them out.
            System.arraycopy(fByteArray, octetpos, cbuf, 0, blocks);
            incBitpos(len);
        } else if (fBitpos % 8 != 0) {
            // double cycle necessary to shift all bits one place
            // to the left - all bits of a certain bit position must
            // be taken from one place
            int block = 0;
            int pos = 0;

            // Output bit i goes to byte i / 8 at position 7 - i % 8. It is ORed in, so cbuf must
            // start zeroed.
            for (int i = 0; i < len; ++i) {
                block = i / 8;
                pos = i % 8;

                int theBit = getNextBit();

                int shifted = theBit << 7 - pos;
                cbuf[block] |= shifted;
            }
        }

        return len;
    }

    /**
     * Reads the given number of bits, one array element per bit.
     *
     * @param length
     *            Amount of bits read
     * @return The bits as int values. At most the remaining bits are read;
     *         returns null if no bits remain.
     */
    public int[] read(int length) throws IOException {
        if (length < 0) {
            throw new IllegalArgumentException("invalid length argument to read");
        } else if (getRemainingBits() <= 0) {
            return null;
        }
        // Clamps to the remaining bits, so the array may be shorter than requested.
        length = Math.min(length, getRemainingBits());

        int[] returnValue = new int[length];

        for (int i = 0; i < length; i++) {
            returnValue[i] = getNextBit();
        }

        return returnValue;
    }

    /**
     * Reads an unsigned integer of given bit length from the input stream with
     * big-endian encoding.
     *
     * @param l
     *            number of bits to read, between 1 and 32 inclusive.
     * @return the integer read, zero-extended to <code>int</code>
     */
    public int readInt(int l) throws IOException {
        return readInt(false, l, Endianness.BIG_ENDIAN);
    }

    /**
     * Reads an integer of given bit length from the input stream with
     * big-endian encoding.
     *
     * @param signed
     *            if true the number is read as a signed integer otherwise an
     *            unsigned.
     * @param l
     *            number of bits to read, between 1 and 32 inclusive.
     * @return the integer read.
     */
    public int readInt(boolean signed, int l) throws IOException {
        return readInt(signed, l, Endianness.BIG_ENDIAN);
    }

    /**
     * Reads an integer of given bit length from the input stream with the
     * given encoding.
     *
     * @param signed
     *            if true the number is read as a signed integer otherwise an
     *            unsigned.
     * @param l
     *            number of bits to read, between 1 and 32 inclusive.
     * @param endianness
     *            The integer string endianness
     * @return the integer read.
     */
    public int readInt(boolean signed, int l, Endianness endianness)
            throws IOException {

        // The 4-byte buffer limits integers to 32 bits.
        if (l < 1 || l > 32) {
            throw new IllegalArgumentException("invalid length argument to readInt()");
        }
        // pad read buffer with zeros (required for reading half-byte numbers
        // like 'number of channels - 1' from audio specification)
        fIntBuffer[0] = 0;
        fIntBuffer[1] = 0;
        fIntBuffer[2] = 0;
        fIntBuffer[3] = 0;
        // let the read() method do the heavy lifting
        int bitsRead = this.read(fIntBuffer, l);
        // Also catches the -1 that read() returns at end of stream.
        if (bitsRead != l) {
            throw new IOException("Not enough bits in decoding stream. Needed " + l + ", available where " + bitsRead
                    + "!");
        }
        if (Endianness.LITTLE_ENDIAN.equals(endianness)) {
            // This check runs after the bits are read, so they are consumed even when it throws.
            if (l % 8 != 0) {
                throw new IllegalArgumentException("little-endian encoding only supported for byte aligned integers");
            }
            HexUtil.flipLeftBytes(fIntBuffer, l + 7 >> 3);
        }
        // convert to int (the only big endian conversion mehtod available)
        int resultBigEndian = (fIntBuffer[0] & 0xFF) << 24 | (fIntBuffer[1] & 0xFF) << 16 | (fIntBuffer[2] & 0xFF) << 8
                | (fIntBuffer[3] & 0xFF);
        if (signed) {
            resultBigEndian = resultBigEndian >> 32 - l;
        } else {
            resultBigEndian = resultBigEndian >>> 32 - l;
        }
        return resultBigEndian;
    }

    /**
     * Reads a big integer of given bit length from the input stream with
     * big-endian encoding.
     *
     * @param signed
     *            if true the number is read as a signed integer otherwise an
     *            unsigned.
     * @param l
     *            number of bits to read, at least 1.
     * @return the integer read.
     */
    public BigInteger readBInt(boolean signed, int l) throws IOException {
        return readBInt(signed, l, Endianness.BIG_ENDIAN);
    }

    /**
     * Reads a big integer of given bit length from the input stream with the
     * given encoding.
     *
     * @param signed
     *            if true the number is read as a signed integer otherwise an
     *            unsigned.
     * @param l
     *            number of bits to read, at least 1.
     * @param endianness
     *            The integer string endianness
     * @return the integer read.
     */
    public BigInteger readBInt(boolean signed, int l, Endianness endianness)
            throws IOException {

        if (l < 1) {
            throw new IllegalArgumentException("invalid length argument to readBInt()");
        }
        // Unlike read(), this needs all l bits and never returns a shorter value.
        final int remainingBits = getRemainingBits();
        if (l > remainingBits || remainingBits <= 0) {
            throw new IOException("Not enough bits remaining. Have " + remainingBits + " but " + l
                    + " bit have been requested");
        }
        BigInteger bi = null;
        // Rounds up to whole bytes, e.g. 12 bits give 2 bytes.
        byte[] ba = new byte[(l + 7) / 8];
        if (-1 == read(ba, l)) {
            throw new IOException("The end of the stream has been reached before a single bit have been read ");
        }

        if (Endianness.BIG_ENDIAN.equals(endianness)) {
            // shift to right if length is not byte aligned
            bi = toBigInt(signed, ba);
            int unalignedBits = l % 8;
            if (unalignedBits > 0) {
                // Drops the padding bits below the value, e.g. l=12 shifts right by 4.
                // BigInteger's shift keeps the sign.
                bi = bi.shiftRight(8 - unalignedBits);
            }
        } else {
            // Checked after reading, so the bits are already consumed when this throws.
            if (l % 8 != 0) {
                throw new IllegalArgumentException("little-endian encoding only supported for byte aligned integers");
            }
            HexUtil.flipLeftBytes(ba, l + 7 >> 3);
            bi = toBigInt(signed, ba);

        }
        return bi;
    }

    private BigInteger toBigInt(boolean signed, byte[] ba) {
        BigInteger bi;
        if (signed) {
            // Signed reads the bytes as two's complement. Unsigned treats them as a non-negative
            // magnitude.
            bi = new BigInteger(ba);
        } else {
            bi = new BigInteger(1, ba);
        }
        return bi;
    }

    /**
     * Reads the bits from the mark position (see method mark) up to the
     * current position into the buffer.
     *
     * Note that the request to read into a buffer with no element returns 0.
     * Raises IllegalArgumentException if the bits do not fit into the buffer
     * or no mark is set.
     *
     * @param cbuf
     *            The buffer the bits are fed into
     * @return The amount of bits actually read
     */
    public int readMark(byte[] cbuf) throws IOException {
        if (fMark == null) {
            throw new IllegalArgumentException("no mark set");
        }
        // Copies the bits from the mark to the current position without moving the position.
        return readMarkBits(fMark, cbuf);
    }

    /**
     * returns always false
     *
     * @see java.io.Reader#ready()
     */
    public boolean ready() throws IOException {
        return false;
    }

    /**
     * Returns the input reader to the latest position set by the mark function
     * or to the beginning of the stream.
     *
     * @see java.io.Reader#reset()
     */
    @Override
    public void reset() throws IOException {
        // fMark is never null here because init() always sets a mark.
        if (fBitpos > fReadAheadLimit) {
            throw new IOException("readAhead limit has been reached. Can not reset");
        }
        fBitpos = fMark;
    }

    /**
     * Skips n bits of data
     *
     * @param n
     *            The number of bits to skip
     * @return The number of bits that are skipped
     * @see java.io.BufferedInputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        // n counts bits and is clamped to the remaining bits.
        n = Math.min(n, getRemainingBits());
        if (n > Integer.MAX_VALUE) {
            for (long i = n; i-- > 0;) {
                getNextBit();
            }
        } else {
            incBitpos((int) n);
        }
        return n;
    }

    // ------------------------------------------------------------------------
    // -- Internal helper methods
    // ------------------------------------------------------------------------

    // return bit n from input byte
    private int getBit(int pos, byte theByte) {
        // Only bit pos is tested, so sign extension of theByte does not matter for pos 0 to 7.
        if ((1 & theByte >> pos) == 1) {
            return 1;
        }

        return 0;
    }

    // Returns next bit from array and increases position
    private int getNextBit() {
        // There is no bounds check, so callers must make sure a bit remains.
        int result = getBit(7 - fBitpos % 8, fByteArray[fBitpos >> 3]);
        incBitpos();
        return result;
    }

    /**
     * Returns the number of internally not yet read bits.
     *
     * @return remaining bits in the input stream.
     */
    public int getRemainingBits() {
        return fRelevantBits - fBitpos;
    }

    /**
     * Get number of marked bits. Returns -1 if not mark set. See {@link mark}
     *
     * @return Number of bits that were marked.
     */
    public int getMarkedBits() {
        if (fMark == null) {
            return -1;
        }
        return fBitpos - fMark;
    }

    /**
     * Indicates whether this reader is closed or not. Simply checks the
     * underlying array for nullness.
     *
     * @return True if the underlying array is null.
     */
    @SuppressWarnings("unused")
    private boolean isClosed() {
        if (fByteArray == null) {
            return true;
        }
        return false;
    }

    /**
     * Increases the bit position pointer by 1.
     */
    private void incBitpos() {
        fBitpos++;
    }

    /**
     * Increases the bit position pointer by given int.
     */
    private void incBitpos(int l) {
        fBitpos += l;
    }

    /**
     * Returns the bit position of this reader
     */
    public int getBitPos() {
        return fBitpos;
    }

    /**
     * Returns the raw remaining bits in an new ByteArray
     *
     *
     * @return the raw remaining bits in byte array
     */
    public byte[] readRemainingBits() {
        return readRemainingBits(new ReferenceObject(), getRemainingBits());
    }

    /**
     * Returns the raw remaining bits in an new ByteArray
     *
     * @param refBits
     *            Reference value which the real bit length is returned
     *
     * @return the raw remaining bits in byte array
     */
    public byte[] readRemainingBits(ReferenceObject refBits) {
        return readRemainingBits(refBits, getRemainingBits());
    }

    /**
     * Returns at most the given number of remaining bits in an new ByteArray
     * without moving the bit position.
     *
     * @param refBits
     *            Reference value which the real bit length is returned
     * @param length
     *            maximum number of bits to return
     *
     * @return the raw remaining bits in byte array
     */
    public byte[] readRemainingBits(ReferenceObject refBits, int length) {
        // Clamps to the remaining bits and does not advance the position.
        int bits = length >= getRemainingBits() ? getRemainingBits() : length;
        refBits.set(bits);
        int startPos = fBitpos;
        return getBytes(startPos, bits);
    }

    /**
     * Get composite octet array bits from given range or an empty array if
     * length is zero.
     *
     * @param from
     *            start bit position to be read.
     * @param length
     *            bits to extract; last bits and octets not in range are
     *            set to zero.
     * @return an octet array of length (bit-length+7)>>3, clean (shifted),
     *         zero (for last octet and bits not read), or null if length is
     *         negative. Both bit range and octet range must fit into the
     *         Reader.
     */
    public byte[] getBytes(int from, int length) {
        if (length < 0) {
            return null;
        }
        if (length == 0) {
            // Returns a shared empty array for zero length.
            return EMPTY_BYTES;
        }
        return getBytes(fByteArray, from, length);
    }

    /**
     * Get composite octet array. The returned array of octets is of size length
     * (bit-length+7)>>3, clean (shifted, not: shifted out), zero (for last
     * octet and octet not read): len=2 1111 0011 0011 0101 from=1
     * 1111...0xxx xxx0 1101 ^ |======| fByteArray[0] fByteArray[1] 0110 1000
     * for testing: if (from&7)!=0 && (bit-length&7)!=0:
     * result.length=(bit-length+7)>>3 if (from&7)+(bit-length&7)<8
     * result[-1]&((1<<(8-(bit-length&7)))-1)!=0 else
     * result[-1]&(((1<<(8-(bit-length&7)))-1)<<8-(from&7))!=0
     *
     *
     * @param fByteArray
     *            the octets to read from.
     * @param from
     *            start bit position to be read.
     * @param bitlength
     *            bits to extract; last bits and octets not in range are set to
     *            zero.
     * @return an octet array of length (bitlength+7)>>3, clean (shifted), zero
     *         (for last octet and bits not read). Both bit range and octet
     *         range must fit into the Reader.
     */
    public static byte[] getBytes(byte[] fByteArray, int from, int bitlength) {
        assert from >= 0 && ((from + bitlength - 1) >> 3) < fByteArray.length;
        // prepare output array
        int bytes = bitlength + 7 >> 3;
        byte[] cbuf = new byte[bytes];

        // prepare shifting
        int shiftWidth = from & 0b111;
        int remainder = bitlength & 0b111;
        int begin = from >> 3;

        if (shiftWidth != 0) {
            final int leftMask = (0b1111_1111 << (8 - shiftWidth)) & 0xFF;
            final int rightMask = (~leftMask) & 0xFF;
            // shift while copying
            for (int i = 0, j = begin; i < bytes; ++i, ++j) {
                // The cast to byte drops the bits shifted out at the top.
                cbuf[i] = (byte) (fByteArray[j] << shiftWidth);
                assert (cbuf[i] & rightMask) == 0;
                // The last source byte has no successor, so its low bits stay zero.
                if (j + 1 < fByteArray.length) {
                    // Masking before the unsigned shift stops a sign-extended negative byte from
                    // bringing in extra ones.
                    cbuf[i] |= ((leftMask & fByteArray[j + 1]) >>> (8 - shiftWidth));
                }
            }
        } else {
            // simple copy
            System.arraycopy(fByteArray, begin, cbuf, 0, bytes);
        }

        if (remainder != 0) {
            assert bytes > 0;
            // clears rightmost bits
            cbuf[bytes - 1] &= (0b1111_1111 << (8 - remainder)) & 0xff;
        }
        return cbuf;
    }

    /**
     * Sets a user mark at the current bit position
     */
    public void setUserMark() {
        // The user mark is independent of mark() and reset().
        fUserMark = new Integer(fBitpos);
    }

    /**
     * Reads the bits from the user mark position (see method setUserMark) up
     * to the current position into the buffer.
     *
     * Note that the request to read into a buffer with no element returns 0.
     * Raises IllegalArgumentException if the bits do not fit into the buffer
     * or no user mark is set.
     *
     * @param cbuf
     *            The buffer the bits are fed into
     * @return The amount of bits actually read
     */
    public int readUserMark(byte[] cbuf) throws IOException {
        if (fUserMark == null) {
            throw new IllegalArgumentException("no mark set by user");
        }
        return readMarkBits(fUserMark, cbuf);
    }

    /**
     * Get number of bits read since the user mark. Returns -1 if no user mark
     * is set. See {@link setUserMark}
     *
     * @return Number of bits that were marked.
     */
    public int getUserMarkedBits() {
        if (fUserMark == null) {
            return -1;
        }
        return fBitpos - fUserMark;
    }

    /**
     * Set rollback position to current bit position.
     */
    public void setRollback() {
        fRollbackMark = new Integer(fBitpos);
    }

    /**
     * Set bit position to the position given in the parameter fRollbackMark. If
     * disjoint setRollback and rollback the behavior is undefined.
     */
    public void rollback() {
        // Unboxing throws NullPointerException if setRollback() was never called.
        fBitpos = fRollbackMark;
    }

    /**
     * Reads from the given mark position till the current bit position
     *
     * @param mark
     *            bit position to start reading from
     * @param cbuf
     *            The buffer the bits are fed into
     * @return The amount of bits read
     */
    private int readMarkBits(int mark, byte[] cbuf) {
        if (cbuf.length == 0) {
            return 0;
        }

        // The stream position is not changed by this read.
        int bits2read = fBitpos - mark;
        if (fBitpos < 0 || bits2read > (cbuf.length * 8)) {
            throw new IllegalArgumentException("invalid parameters to read");
        }

        if (fBitpos % 8 == 0 && mark % 8 == 0) { // fast rum
            System.arraycopy(fByteArray, mark >> 3, cbuf, 0, bits2read >> 3);
        } else if (mark % 8 == 0 && bits2read % 8 != 0) { // still fast
            int blocks = (bits2read >> 3) + 1;
            int octetpos = (mark >> 3);
            System.arraycopy(fByteArray, octetpos, cbuf, 0, blocks);
        } else if (mark % 8 != 0) {
            // double cycle necessary to shift all bits one place
            // to the left - all bits of a certain bit position must
            // be taken from one place
            int block = 0;
            int pos = 0;

            for (int i = 0; i < bits2read; ++i) {
                block = i / 8;
                pos = i % 8;

                int j = (mark + i);
                // Reads by absolute index, so the current position stays untouched.
                int theBit = getBit(7 - j % 8, fByteArray[j >> 3]);

                int shifted = (theBit << (7 - pos));
                cbuf[block] |= shifted;
            }
            return bits2read;
        }
        return bits2read;
    }

    /**
     * Truncates the input to the given length
     *
     * @param bitLength
     *            number of bits to keep from the current position
     * @throws IOException
     *             if the bit length is greater than the remaining bits
     */
    public void truncate(int bitLength) throws IOException {
        int remainingBits = getRemainingBits();
        // An equal length changes nothing. A shorter one moves the end and clears the bits after
        // it.
        if (remainingBits > bitLength) {
            fRelevantBits = fBitpos + bitLength;
            truncateInternal();
        } else if (remainingBits < bitLength) {
            throw new IOException("bit length is greater than remaining bits");
        }
    }

    /**
     * Truncates to fRelevantBits
     */
    private void truncateInternal() {
        // clean trailing bytes
        int lastBits = fRelevantBits & 7;
        int truncationIndex = fRelevantBits >> 3;
        assert truncationIndex < fByteArray.length;

        if (lastBits > 0) {
            fByteArray[truncationIndex] &= ((0xFF << (8 - lastBits)) & 0xFF);
            ++truncationIndex;
        }
        for (; truncationIndex < fByteArray.length; ++truncationIndex) {
            fByteArray[truncationIndex] = 0;
        }
    }
}

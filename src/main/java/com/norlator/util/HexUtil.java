package com.norlator.util;

/**
 * Conversions between bytes and hex strings.
 */
public class HexUtil {

	/**
	 * Converts a byte sequence to a hex string.
	 */
	public static String bytes2hex(byte[] seq) {
		if (seq == null) {
			return null;
		}

		StringBuffer buff;

		buff = new StringBuffer();
		for (int i = 0; i < seq.length; i++) {
			buff.append(byte2hex(seq[i], true));
		}

		return buff.toString();
	}

	/**
	 * Converts byte num to a hex string. If padding is true, the output
	 * string is padded to two characters.
	 */
	public static String byte2hex(byte num, boolean padding) {
		String hex;
		// Integer.toHexString sign-extends negative bytes, so (byte) 0xab gives "ffffffab";
		// unpadded output can be one to eight characters long.
		hex = Integer.toHexString(num);
		if (padding) {
			// Prefixing "00" and keeping the last two characters turns "5" into "05" and
			// "ffffffab" into "ab".
			hex = "00" + hex;
			int len = hex.length();
			hex = hex.substring(len - 2, len);
		}
		return hex;
	}

	/**
	 * Converts a hex notated byte string to a byte sequence.
	 * @param str The string to be converted.
	 * @return The byte sequence.
	 * @throws NumberFormatException in case of an error in the hex string.
	 */
	public static byte[] hex2bytes(String str) throws NumberFormatException {
		// Both null and the empty string give null, not an empty array.
		if (str == null || str.equals("")) {
			return null;
		}

		byte[] seq;
		String hex;

		int len = str.length();
		// Each byte needs exactly two hex digits, so an odd length is rejected before anything is
		// allocated.
		if (len % 2 != 0) {
			throw new NumberFormatException("Illegal length of string "
					+ "in hexadecimal notation.");
		}
		int numOfOctets = len / 2;
		seq = new byte[numOfOctets];
		for (int i = 0; i < numOfOctets; i++) {
			hex = str.substring(i * 2, i * 2 + 2);
			seq[i] = hex2byte(hex);
		}
		return seq;
	}

	/**
	 * Converts a hex notated byte value to a byte.
	 * @param hex Hex notated byte as string of length 2.
	 * @return Byte value.
	 * @throws NumberFormatException in case of an error in the hex string.
	 */
	public static byte hex2byte(String hex) throws NumberFormatException {
		byte b;

		if (hex == null) {
			throw new IllegalArgumentException("Null string in hexadecimal notation.");
		}
		// The empty string maps to 0 instead of throwing.
		if (hex.equals("")) {
			return 0;
		}
		// Values 0x80..0xff pass the range check below, and byteValue wraps them to negative
		// bytes, e.g. "ff" gives -1.
		Integer num = Integer.decode("0x" + hex);
		int n = num.intValue();
		if (n > 255 || n < 0) {
			throw new NumberFormatException("Out of range for byte.");
		}

		b = num.byteValue();
		return b;
	}

	//////////////////////////////////////////////////////////
	//
	//  hexToByteArray()
	//
	//////////////////////////////////////////////////////////

	/**
	 * Converts a hex string to a byte array.
	 * @param string The hex string to convert.
	 * @return a byte array of size (#characters + 1) / 2 that represents the given hex string
	 */
	public static byte[] hexToByteArray(final String string) {
		final byte[] result;
		final int byteLen, nibbleLen;
		int b, n, init;
		byte nibble1, nibble2;

		// dimension
		nibbleLen = string.length();
		// Example: 5 characters give 3 bytes.
		byteLen   = ((nibbleLen + 1) >> 1); // ceiling(nibbleLen / 2)

		result = new byte[byteLen];

		b = n = 0; // b: result index, n: string index

		// odd number of nibbles: treat first byte specially
		if ((nibbleLen & 1) != 0) {
			nibble1   = 0;
			nibble2   = toNibble(string.charAt(n++));
			result[b++] = (byte) ((nibble1 << 4) | nibble2);
		}

		// fold even number of nibbles into bytes
		while (b < byteLen) {

			// join two consecutive nibbles and store result in a byte
			nibble1   = toNibble(string.charAt(n++));
			nibble2   = toNibble(string.charAt(n++));
			result[b++] = ((byte) ((nibble1 << 4) | nibble2));
		}

		return result;
	}

	/**
	 * Digits 0x30..0x39 keep their low nibble. 'A'..'F' (0x41..0x46) and 'a'..'f' (0x61..0x66)
	 * have low nibble 1..6, and adding 9 gives 10..15, e.g. 'A' is 0x41 + 9 = 0x4a, masked to 10.
	 */
	public static byte toNibble(final char c) {
		byte result;

		// The assert only runs with assertions enabled; otherwise any char yields some value in
		// 0..15 without error.
		assert isHexChar(c) : "unexpected char '" + c + "'";
		// 0..9 -> 0x30..0x39, A..F -> 0x41..0x46
		if ((c & 0xf0) == 0x30) {
			result = (byte) (c & 0x0f);
		} else {
			result = (byte) ((c + 9) & 0x0f);
		}
		return result;
	}

	public static boolean isHexChar (final char c) {
		return (
				('0' <= c && c <= '9') ||
				('A' <= c && c <= 'F') ||
				('a' <= c && c <= 'f')
		);
	}

	/**
	 * Result of checking whether a string is a syntax-correct hex string and
	 * if it holds any placeholders ('?' and '*').
	 */
	public static class HexCharacterization {
		/**
		 * Defaults describe a plain hex value, so an empty string counts as a valid value.
		 */
		public boolean isValidHex = true;
		public boolean isTemplate = false;
		public int firstInvalidHexIndex = -1;
		public boolean isValidValue() {
			return isValidHex && ! isTemplate;
		}
		public boolean isValidTemplate() {
			return isValidHex && isTemplate;
		}
	}
	/**
	 * Check whether string is syntax-correct hex string and if it holds
	 * any placeholders ('?' and '*').
	 * @param  string  String to be checked.
	 * @return Characterization.
	 * @see HexCharacterization
	 */
	public static HexCharacterization analyzeHexString(String string) {
		HexCharacterization result = new HexCharacterization();
		final int length = string.length();
		// The scan stops at the first invalid char, so isTemplate only reflects the chars before
		// it.
		for (int i = 0; i < length; ++i) {
			char c = string.charAt(i);
			boolean isHex = isHexChar(c);
			if (! isHex) {
				boolean isPattern = c == '?' || c == '*';
				if (isPattern) {
					result.isTemplate = true;
				} else {
					result.isValidHex = false;
					result.firstInvalidHexIndex = i;
					return result;
				}
			}
		}
		return result;
	}

	/** 0x00 0x00 0x00 0xff */
	public static final int[] BE_BYTE_MASK = new int[] {
		0x0ff,
		0x0ff << 8,
		0x0ff << 16,
		0x0ff << 24
	};

	/**
	 * Reverses the byte order of the given integer from right to left. Bytes are separated by 8 bits.
	 *
	 * @param  integer  the hex value as int to be reversed
	 * @param  length   how many bits are used?
	 * @return the integer with flipped bytes within integer
	 */
	static public int flipRightBytes(final int integer, final int length) {
		// The bit length is rounded up to whole bytes, e.g. 12 bits give 2 bytes. A length of 0
		// gives 0 bytes and a result of 0. Lengths above 32 index past the four-entry mask array
		// and throw.
		final int len8 = length + 7;
		final int bytes = len8 >> 3;
		if (bytes == 1) {
			// shortcut for single byte
			return integer;
		}
		// With an odd byte count the middle byte is paired with itself at shift 0 and stays in
		// place. Example: length 24 turns 0x00112233 into 0x00332211.
		final int halfBytes = (bytes + 1) / 2;
		int result = 0;
		// we do two bytes at a time (outer -> inner) and try
		// to keep as many bits as possible unchanged
		// this is most important between all bits that
		// change bytes, less important inside a byte
		for (int b=0; b < halfBytes; ++b) {
			final int otherByte = bytes - b - 1;
			final int shift = ((bytes - 2*b - 1) << 3);
			// left shift outer byte to position of inner
			// right shift inner byte to position of outer
			result |=
				((integer & BE_BYTE_MASK[b]        ) << shift) |
				((integer & BE_BYTE_MASK[otherByte]) >>> shift);
		}
		return result;
	}

	/** 0xff 0x00 0x00 0x00 */
	public static final int[] LE_BYTE_MASK = new int[] {
		0x0ff << 24,
		0x0ff << 16,
		0x0ff << 8,
		0x0ff
	};

	/**
	 * Reverses the byte order of the given integer from left to right. Bytes are separated by 8 bits.
	 *
	 * @param  integer  the hex value as int to be reversed
	 * @param  length   how many bits are used?
	 * @return the integer with flipped bytes within integer
	 */
	static public int flipLeftBytes(final int integer, final int length) {
		// This works on the high-order bytes. Example: length 16 turns 0xaabb0000 into 0xbbaa0000.
		final int len8 = length + 7;
		final int bytes = len8 >> 3;
		if (bytes == 1) {
			// shortcut for single byte
			return integer;
		}
		final int halfBytes = (bytes + 1) / 2;
		int result = 0;
		// we do two bytes at a time (outer -> inner) and try
		// to keep as many bits as possible unchanged
		// this is most important between all bits that
		// change bytes, less important inside a byte
		for (int b=0; b < halfBytes; ++b) {
			final int otherByte = bytes - b - 1;
			final int shift = ((bytes - 2*b - 1) << 3);
			// left shift inner byte to position of outer
			// right shift outer byte to position of inner
			result |=
				((integer & LE_BYTE_MASK[b]        ) >>> shift) |
				((integer & LE_BYTE_MASK[otherByte]) << shift);
		}
		return result;
	}

	/**
	 * swaps the bytes in bytes in-place
	 * @param  bytes  the bytes to be flipped in-place
	 * @param  len how many bytes should be modified
	 */
	static public void flipLeftBytes(final byte[] bytes, final int len) {
		// Only the first len bytes are reversed; with an odd len the middle byte stays put.
		final int halfLen = len >> 1;
		for (int b=0; b < halfLen; ++b) {
			final int otherByte = len - b - 1;
			final byte tmp = bytes[otherByte];
			bytes[otherByte] = bytes[b];
			bytes[b        ] = tmp;
		}
	}
}

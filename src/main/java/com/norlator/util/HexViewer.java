package com.norlator.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Produces a hexdump of a given InputStream.
 */
public class HexViewer {

	/**
	 * Indexed by CAPS: 0 for lower case, 1 for upper case.
	 */
	private static final String[] hex = { "0123456789abcdef", "0123456789ABCDEF" };

	private byte CAPS = 0; // use 1 for all upper case
	private boolean PRINT_ADDRESS = true;
	private boolean PRINT_ASCIIREP = true; // offer an ascii string at line end

	/**
	 * Must be positive; 0 makes the modulo checks below throw ArithmeticException.
	 */
	private int fSize = 16; // process 16 bytes (16= default)

	private InputStream fIs = null;

	// prepare a HexViewer to produce an ascii hexdump of the data
	// from the given stream (the stream will be read byte by byte)
	public HexViewer(InputStream is) {
		this.fIs = is;
	}

	public HexViewer(InputStream is, int i) {
		this(is);
		this.fSize = i;
	}

	// turn the address column on and off
	public void isPrintAdress(boolean printDec) {
		this.PRINT_ADDRESS = printDec;
	}

	// show ascii presentation of enabled
	public void isPrintASCII(boolean printASCII) {
		this.PRINT_ASCIIREP = printASCII;
	}

	/**
	 * This method will dump the input stream byte by byte.
	 */
	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		long addressNumber = 0;
		StringBuffer asciiRep = new StringBuffer();

		int theByte;
		try {
			// Reading consumes the stream, so a second toString call only sees what is left.
			while ((theByte = fIs.read()) >= 0) {
				if (addressNumber % fSize == 0 && PRINT_ADDRESS) {
					sb.append(toLongHex(addressNumber) + ": ");
				}
				sb.append(hex[CAPS].charAt((theByte >> 4) & 0x0f));
				sb.append(hex[CAPS].charAt( theByte       & 0x0f));
				if (PRINT_ASCIIREP) {
					asciiRep.append(filterPrintables(theByte));
				}
				// A space follows every second byte, grouping the output into 4-digit words.
				if ((addressNumber + 1) % 2 == 0 && addressNumber != 0) {
					sb.append(" ");
				}
				// A line ends after fSize bytes, with the ASCII column after a tab.
				if ((addressNumber + 1) % fSize == 0 && addressNumber != 0) {
					if (PRINT_ASCIIREP) {
						sb.append("\t");
						sb.append(asciiRep.toString());
						sb.append("\n");
						asciiRep = new StringBuffer();
					} else {
						sb.append("\n");
					}
				}
				addressNumber++;
			}
		} catch (IOException e) {
			// On a read error the partial dump is returned without padding or the trailing ASCII
			// column.
			e.printStackTrace();
			return sb.toString();
		}

		// done! now do cleanup of the current line (if needed) to show the data in a nice way
		long lineAddress = addressNumber;
		// Pads the unfinished last line with two spaces per missing byte, plus the group spaces,
		// so its ASCII column lines up with the full lines.
		while (addressNumber % fSize != 0) {
			sb.append("  ");
			if ((addressNumber + 1) % 2 == 0 && addressNumber != 0) {
				sb.append(" ");
			}
			addressNumber++;
		}

		// True only when the last line was partial; this final line gets no trailing newline.
		if (addressNumber - lineAddress != 0) {
			if (PRINT_ASCIIREP) {
				sb.append("\t");
				sb.append(asciiRep.toString());
			}
		}

		return sb.toString();

	}

	private String toLongHex(long l) {
		StringBuffer sb = new StringBuffer();

		// Seven hex digits cover addresses below 2^28; larger addresses print as an empty string.
		if (l < 0x10000000) { // 2^28
			sb.append(  hex[CAPS].charAt( (int)((l >> 24) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)((l >> 20) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)((l >> 16) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)((l >> 12) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)((l >>  8) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)((l >>  4) & 0x0f)  )   );
			sb.append(  hex[CAPS].charAt( (int)( l        & 0x0f)  )   );

			return sb.toString();
		}

		return sb.toString();
	}

	private char filterPrintables(int theByte) {
		// Only 0x20..0x7e are shown as themselves.
		if (theByte > 0x1f && theByte < 0x7f) {
			return (char)theByte;
		} else {
			return '.';
		}
	}

	public static String hexString(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i=0; i<bytes.length; i++) {
			if (i % 4 == 0) {
				result.append("\n");
			}
			// Masking with 0xFF avoids sign extension, so %02x always prints two digits. A newline
			// starts every group of four bytes, including the first.
			result.append(String.format("%02x ", (0xFF & bytes[i])));
		}
		return result.toString();
	}

	/**
	 * Transforms a byte array to a hex string.
	 * @param vb  The byte array.
	 * @return The hex string, which has length 2*<#bytes>
	 */
	public static String dumpByteArray(byte[] vb) {
		final char[] result = computeHexChars(vb, true);
		return new String(result);
	}

	/**
	 * Transforms a byte array to hex characters.
	 * @param vb  the byte array.
	 * @param caps  if true output capital case. Else lowercase.
	 * @return the array with hex chars, which has length 2*<#bytes>
	 */
	public static char[] computeHexChars(final byte[] vb, final boolean caps) {
		final char[] result;
		// A null array gives an empty result.
		result = new char[(vb == null)? 0 : (vb.length << 1)];
		int hex;
		for (int i = 0; i < result.length; i+=2) {
			byte b = vb[i>> 1];
			hex = (b     >> 4) & 0x0f;
			result[i]   = getHexChar(hex, caps);
			hex = (b          & 0x0f);
			result[i+1] = getHexChar(hex, caps);
		}
		return result;
	}

	public static char getHexChar(final int nibble, final boolean caps) {
		final char result;
		switch (nibble) {
		case   0:
		case   1:
		case   2:
		case   3:
		case   4:
		case   5:
		case   6:
		case   7:
		case   8:
		case   9: result = (char) ('0' + nibble); break;
		// Expects a nibble of 10..15 here; callers mask it to 0..15.
		default:  result = (char) ((caps? 'A' : 'a') + nibble - 10); break;
		}
		return result;
	}

	/**
	 * Dumps the hex string of vb to the given strinbuffer.
	 * Note that it does _not_ call sb.setLength(0);
	 * @param sb  a string buffer
	 * @param vb  the byte array to be output
	 */
	public static void dumpByteArray(final StringBuffer sb, final byte[] vb) {
		sb.append(computeHexChars(vb, true));
	}
}

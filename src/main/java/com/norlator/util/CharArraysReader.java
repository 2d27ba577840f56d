package com.norlator.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This reader combines an interable of char arrays to a new reader that has no
 * need for copying
 * 
 */
public class CharArraysReader extends Reader {
	/**
	 * A list of char arrays over which to iterate
	 */
	private final Iterator<char[]> charArrays;
	/**
	 * The offset into the current array
	 */
	private int offset = 0;
	/**
	 * The current char array
	 */
	char[] current;

	/**
	 * Creates a new reader from a list of arrays
	 * 
	 * @param charArrays
	 *            the reader input charArrays
	 */
	public CharArraysReader(Iterable<char[]> charArrays) {
		// Remember the list of arrays
		this.charArrays = charArrays.iterator();
		// An empty iterable leaves current null, so the first read returns -1.
		current = next();
	}

	/**
	 * Creates a new reader from an array of arrays
	 * 
	 * @param charArrays
	 */
	public CharArraysReader(char[][] charArrays) {
		// Arrays.asList wraps the outer array without copying it, so the inner arrays are read in
		// place.
		this(Arrays.asList(charArrays));
	}

	/**
	 * Creates a new reader based on a CharArraysWriter
	 * 
	 * @param writer
	 */
	public CharArraysReader(CharArraysWriter writer) {
		// Reads the writer's full arrays directly rather than copies of them.
		this(writer.toCharArraysInternal());
	}

	/**
	 * Returns at most the rest of the current array, so fewer than len chars may come back even
	 * when more arrays follow. A zero-length array in the sequence, or len 0, yields 0.
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// No more char arrays to read
		if (current == null)
			return -1;
		// How many chars can be copied at most from the current array?
		int readLen = Math.min(current.length - offset, len);
		// Do the copy
		System.arraycopy(current, offset, cbuf, off, readLen);
		// Update the offset
		offset += readLen;
		// Check, if the current input array has been consumed
		if (offset >= current.length) {
			// Get next char array
			offset = 0;
			// Advances only when the current array is used up, so the next call starts at offset 0
			// of the next array.
			current = next();
		}
		return readLen;
	}

	/**
	 * Returns the next element from the char arrays
	 * 
	 * @return the next element or null
	 */
	private char[] next() {
		return charArrays.hasNext() ? charArrays.next() : null;
	}

	@Override
	/**
	 * Does nothing
	 */
	public void close() throws IOException {
	}
}

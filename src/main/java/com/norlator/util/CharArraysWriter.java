package com.norlator.util;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * An output stream that only allocates small buffers and does not need to copy
 * them to concatenate an array at one gets back the unsynchronized
 * CharArrayWriter-functionality, but operating on a sequence of char arrays.
 * 
 */
public class CharArraysWriter extends Writer {
	/**
	 * a List of char arrays, first one initialized with capacity size already
	 */
	private LinkedList<char[]> arrays = new LinkedList<char[]>();
	/**
	 * The capacity of a single char array
	 */
	private int capacity = 1024;
	/**
	 * The currently used char array
	 */
	private char[] current;
	/**
	 * The level of filling of the currently used char array
	 */
	private int fill = 0;
	/**
	 * The size of the stream
	 */
	private int size = 0;

	/**
	 * Automatically create a first char array
	 */
	public CharArraysWriter() {
		// Creates the first array here, so current is never null in the write methods.
		next();
	}

	/**
	 * write a new char to the stream
	 */
	public void write(int b) throws IOException {
		// Has the current array been filled completely?
		if (fill == current.length)
			// Create a new array with the initial capacity
			next();
		// Fill the array and increment the fill level
		current[fill++] = (char) b;
		// Increment the size
		size++;
	}

	/**
	 * Starts a new char array
	 */
	private void next() {
		// Create a new array
		current = new char[capacity];
		// Reset the fill level
		fill = 0;
		// Add the new array to the linked list
		arrays.add(current);
	}

	/**
	 * write a block of chars
	 */
	public void write(char[] b, int off, int len) throws IOException {
		// Number of chars to write to the current array before creating a new
		// one
		int writeLength = current.length - fill;
		// Does this block fit into the current array?
		if (len <= writeLength) {
			// Fill up to len chars and update the fill level and size
			System.arraycopy(b, off, current, fill, len);
			// Only this branch updates fill and size. A longer block is split by the recursion
			// above into the free space plus further calls, one per new array.
			fill += len;
			size += len;
		} else {
			// Is there capacity left in the current array?
			if (writeLength > 0)
				// write writeLength chars
				write(b, off, writeLength);
			// Create a new array with the initial capacity
			next();
			// write the remaining (len-writeLength) chars to the stream
			write(b, off + writeLength, len - writeLength);
		}

	}

	/**
	 * Returns copied array
	 */
	public char[][] toCharArrays() {
		// Create the result array
		char[][] result = new char[arrays.size()][0];
		// Counter
		int i = 0;
		// Every array is copied, so later changes to the result do not reach the writer, and the
		// reverse.
		for (char[] chars : arrays) {
			// The length of the array copy (all arrays except the last one are
			// full and the last one has a length of the fill level
			int length = i == arrays.size() - 1 ? fill : chars.length;
			// Create a copy with that length
			char[] copy = new char[length];
			// The last array is cut to fill chars. A new writer yields one zero-length array.
			System.arraycopy(chars, 0, copy, 0, length);
			// Add that copy to the result
			result[i++] = copy;
		}
		return result;
	}

	/**
	 * Returns internal array
	 */
	char[][] toCharArraysInternal() {
		// Create the result array
		char[][] result = new char[arrays.size()][0];
		// Counter
		int i = 0;
		// The last array holds fill chars, and a completely filled last array is kept at full
		// length.
		for (char[] chars : arrays) {
			// The length of the array copy (all arrays except the last one are
			// full and the last one has a length of the fill level
			int length = i == arrays.size() - 1 ? fill : chars.length;
			// Create a copy with that length
			// Check, if copy required
			char[] nextChars;
			// Full arrays are returned without copying and are shared with the writer.
			// CharArraysReader relies on this to read without copies.
			if (length != chars.length) {
				nextChars = new char[length];
				System.arraycopy(chars, 0, nextChars, 0, length);
			} else
				nextChars = chars;
			// Add that copy to the result
			result[i++] = nextChars;
		}
		return result;
	}

	/**
	 * Returns the size of the stream
	 * 
	 * @return the size
	 */
	public int size() {
		// Counts chars across all arrays, not the number of arrays.
		return size;
	}

	@Override
	public void flush() throws IOException {
		// Does nothing
	}

	@Override
	public void close() throws IOException {
		// Does nothing
	}

}

package com.norlator.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * An output stream that only allocates small buffers and does not need to copy
 * them to concatenate an array at one geht back the unsynchronized
 * ByteArrayOutputStream-functionality, but operating on a sequence of byte
 * arrays
 * 
 */
public class ByteArraysOutputStream extends OutputStream {
	/**
	 * a List of byte arrays, first one initialized with capacity size already
	 */
	private LinkedList<byte[]> arrays = new LinkedList<byte[]>();
	/**
	 * The capacity of a single byte array
	 */
	private int capacity = 1024;
	/**
	 * The currently used byte array
	 */
	private byte[] current;
	/**
	 * The level of filling of the currently used byte array
	 */
	private int fill = 0;
	/**
	 * The size of the stream
	 */
	private int size = 0;

	/**
	 * Automatically create a first byte array
	 */
	public ByteArraysOutputStream() {
		super();
		// Creates the first array here, so current is never null in the write methods.
		next();
	}

	/**
	 * write a new byte to the stream
	 */
	public void write(int b) throws IOException {
		// Has the current array been filled completely?
		if (fill == current.length) {
			// Create a new array with the initial capacity
			next();
		}
		// Fill the array and increment the fill level
		current[fill++] = (byte) b;
		// Increment the size
		size++;
	}

	/**
	 * Starts a new byte array
	 */
	private void next() {
		// Create a new array
		current = new byte[capacity];
		// Reset the fill level
		fill = 0;
		// Add the new array to the linked list
		arrays.add(current);
	}

	/**
	 * write a block of bytes
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		// Number of bytes to write to the current array before creating a new
		// one
		int writeLength = current.length - fill;

		// Does this block fit into the current array?
		if (len <= writeLength) {
			// Fill up to len bytes and update the fill level and size
			System.arraycopy(b, off, current, fill, len);
			// Only this branch updates fill and size. A longer block is split by the recursion
			// above into the free space plus further calls, one per new array.
			fill += len;
			size += len;
		} else {
			// Is there capacity left in the current array?
			if (writeLength > 0)
				// write writeLength bytes
				write(b, off, writeLength);
			// Create a new array with the initial capacity
			next();
			// write the remaining (len-writeLength) bytes to the stream
			write(b, off + writeLength, len - writeLength);
		}

	}

	/**
	 * Returns internal array
	 */
	byte[][] toByteArraysInternal() {
		// Create the result array
		byte[][] result = new byte[arrays.size()][0];
		// Counter
		int i = 0;
		// The last array holds fill bytes. A new stream yields one zero-length array, and a
		// completely filled last array is kept at full length.
		for (byte[] bytes : arrays) {
			// The length of the array copy (all arrays except the last one are
			// full and the last one has a length of the fill level
			int length = i == arrays.size() - 1 ? fill : bytes.length;
			// Create a copy with that length
			// Check, if copy required
			byte[] nextBytes;
			// Full arrays are returned without copying, so the caller shares them with this
			// stream. Only a partly filled last array is copied.
			if (length != bytes.length){
				nextBytes = new byte[length];
				System.arraycopy(bytes, 0, nextBytes, 0, length);
			}
			else
				nextBytes = bytes;
			// Add that copy to the result
			result[i++] = nextBytes;
		}
		return result;
	}

	/**
	 * Returns all bytes as array of arrays
	 * 
	 * @return the byte array of arrays
	 */
	public byte[][] toByteArrays() {
		// Create the result array
		byte[][] result = new byte[arrays.size()][0];
		// Counter
		int i = 0;
		// Unlike toByteArraysInternal, every array is copied, so the result does not share storage
		// with the stream.
		for (byte[] bytes : arrays) {
			// The length of the array copy (all arrays except the last one are
			// full and the last one has a length of the fill level
			int length = i == arrays.size() - 1 ? fill : bytes.length;
			// Create a copy with that length
			byte[] copy = new byte[length];
			System.arraycopy(bytes, 0, copy, 0, length);
			// Add that copy to the result
			result[i++] = copy;
		}
		return result;
	}

	/**
	 * Returns the size of the stream
	 * 
	 * @return the size
	 */
	public int size() {
		// Counts bytes across all arrays, not the number of arrays.
		return size;
	}

}

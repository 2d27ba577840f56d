package com.norlator.util;

public class LongUtil {

	/** A mask for the lower 32 bits. All upper bits will be 0 and all lower bits 1. */
	private final static long LOWER_INT_MASK = 0xffffffffL;

	/**
	 * Extracts the upper and lower ints of the given Long.
	 * ints[0] is the upper, ints[1] the lower.
	 * @param num
	 * @return  array of size two containing the upper 32 bits in the first and the lower ones in the 2nd entry
	 */
	public static int[] getInts(long num){
		// The unsigned shift gives the upper int's raw bits whatever the sign of num.
		return new int[] {(int) (num >>> 32), // >>> unsigned shift
						  (int) (num & LOWER_INT_MASK)};
	}

	public static long toLong (int highInt, int lowInt) {
		// Masking stops lowInt's sign extension from overwriting the high half: toLong(1, -1)
		// gives 0x1ffffffff, not -1.
		return (((long)highInt) << 32) | (LOWER_INT_MASK & lowInt);
	}
}

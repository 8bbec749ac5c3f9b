package app.audio;

/**
 * Bit utilities.
 */
public final class BitUtil {

	/**
	 * Calculate the floor of the base 2 logarithm of an integer.
	 * 
	 * @param value	The value
	 * @return		The base 2 logarithm
	 */
	public static int floorLog2(int value) {
		// Returns 0 for 0 and 1; e.g. 48 gives 5. Expects non-negative values.
		int l = 0;
		while ((value >>= 1) != 0) {
			l++;
		}
		return l;
	}
	
}

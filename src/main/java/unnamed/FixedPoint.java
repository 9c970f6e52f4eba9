/*
 * Converts ints to and from signed fixed point with 24 fraction bits, and divides, multiplies and
 * square-roots such values, the root testing each candidate with the private multiply.
 */
package unnamed;

// fixed-point values with 24 fraction bits
public final class FixedPoint {
	public static long toFixed(int in) {
		return ((long) in) << 24;
	}

	/**
	 * Adds a, shifted by each set bit's position minus 24, on the magnitudes and then restores the
	 * sign; bit 25 (2.0) contributes a<<1.
	 */
	private static long multiplyFixed(long a, long b) {
		long mask = 1;
		long product = 0;
		long rPart;
		boolean isNegative = false;

		if (a < 0) {
			isNegative = true;
			a = -a;
		}
		if (b < 0) {
			isNegative = !isNegative;
			b = -b;
		}

		int rPos = 0;
		while (rPos < 64) {
			if ((b & mask) != 0) {
				rPart = a;
				long shiftDiff = 24 - rPos;
				if (shiftDiff >= 0) {
					rPart >>= shiftDiff;
				} else {
					rPart <<= rPos - 24;
				}
				product = product + rPart;
			}
			mask <<= 1;
			rPos++;
		}

		if (isNegative) {
			product = -product;
		}
		return product;
	}

	public static long divideFixed(long a, long b) {
		long dividend = a << 24;
		return dividend / b;
	}

	// square root by setting result bits from the highest one down
	public static long sqrtFixed(long a) throws Exception {
		if (a < 0)
			throw new Exception("Cannot calc sqrt of negatives");

		long test, result;
		result = 0;
		// Starts at bit 43, so results stay below 2^20; for 4.0 it returns 1<<25 on the exact
		// match.
		for (int i = 43; i >= 0; i--) {
			result = result | (1L << i);
			test = multiplyFixed(result, result);
			if (test > a) {
				result -= (1L << i);
			} else {
				if (test == a) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Adds one half before shifting, so 2.5 rounds to 3 and -2.5 to -2.
	 */
	public static int toInt(long in) {
		return (int) ((in + (1L << 23)) >> 24);
	}
}

/*
 * Returns a pseudo-random int in the closed range [aStart, aEnd], rejects a reversed range with
 * ApplicationException 201 and maps out-of-memory to code 202.
 */
package com.zenvolio.activecare.cic;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

import java.util.Random;

public class RandomIntegerInRange {

	private static final String LOG_TAG = "RandomIntegerInRange";

	public static int get(int aStart, int aEnd) throws ApplicationException {

		try {
			if (aStart > aEnd) {
				Log.e(LOG_TAG, "Start cannot exceed End.");
				throw new ApplicationException("Start cannot exceed End.", 201);
			}

			Log.i(LOG_TAG, String.format("Generate random number within range [%d-%d] : ", aStart, aEnd));
			// Computing in long keeps the full int range from overflowing; for [3,5] the range is
			// 3, the fraction is 0, 1 or 2, and the result is 3 to 5.
			long range = (long) aEnd - (long) aStart + 1;
			// compute a fraction of the range, 0 <= frac < range
			long fraction = (long) (range * new Random().nextDouble());
			int randomNumber = (int) (fraction + aStart);
			Log.i(LOG_TAG, "Generated : " + randomNumber);

			return randomNumber;
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "get,Memory Allocation failure : " + e.toString());
			throw new ApplicationException("Memory Allocation failure.", 202);
		}
	}
}

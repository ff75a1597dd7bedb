/*
 * Declares instance getters with and without a Context, a reset method, and the two getter method
 * names as string constants.
 */
package com.zenvolio.innodme.util;

import android.content.Context;

public interface PseudoSingleton {
	static final String API_NAME = "getInstance";
	static final String API_NAME_CONTEXT = "getInstanceWithContext";
	public PseudoSingleton getInstance();
	public PseudoSingleton getInstanceWithContext(Context context);
	public void resetInstance();
}

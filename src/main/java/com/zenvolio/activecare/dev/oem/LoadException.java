/*
 * Checked exception signalling that locating, verifying or instantiating the OEM plugin failed.
 */
package com.zenvolio.activecare.dev.oem;

public class LoadException extends Exception {
	private static final long serialVersionUID = 4860267720339773774L;
	
	public LoadException(String msg) {
		super(msg);
	}

	public LoadException(Exception e) {
		super(e);
	}
}

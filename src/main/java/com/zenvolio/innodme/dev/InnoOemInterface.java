/*
 * Handlers return these strings instead of throwing. TRUE_STR and FALSE_STR are "true" and
 * "false", the text form of boolean results.
 */
package com.zenvolio.innodme.dev;

/**
 * Answer strings shared by the engine's device handlers, as in
 * com.zenvolio.activecare.dev.oem.OemInterface.
 */
public interface InnoOemInterface {
	public static final String IPTH_HAL_ERR = "IPTH_HAL_ERR";
	public static final String IPTH_HAL_NOT_SUPPORTED = "IPTH_HAL_NOT_SUPPORTED";

	public static final String TRUE_STR = String.valueOf(true);
	public static final String FALSE_STR = String.valueOf(false);
}

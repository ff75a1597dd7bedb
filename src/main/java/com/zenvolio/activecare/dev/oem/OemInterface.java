/*
 * Constants shared by the plugin interfaces: status strings that handlers return, boolean strings
 * and a buffer size.
 */
package com.zenvolio.activecare.dev.oem;

public interface OemInterface {
	public static final String EMPTY_STR = "";
	
	/**
	 * Statuses are plain strings compared by value; IdevHandler returns the literal equal to
	 * IPTH_HAL_INVALID_PARAMETER.
	 */
	public static final String IPTH_HAL_OK = "IPTH_HAL_OK";
	public static final String IPTH_HAL_ERR = "IPTH_HAL_ERR";
	public static final String IPTH_HAL_NOT_EXIST = "IPTH_HAL_NOT_EXIST";
	public static final String IPTH_HAL_ALREADY_EXIST = "IPTH_HAL_ALREADY_EXIST";
	public static final String IPTH_HAL_INVALID_PARAMETER = "IPTH_HAL_INVALID_PARAMETER";
	public static final String IPTH_HAL_ERR_MEM_ALLOC = "IPTH_HAL_ERR_MEM_ALLOC";
	public static final String IPTH_HAL_LAW_RESULT_LATER = "IPTH_HAL_LAW_RESULT_LATER";
	public static final String IPTH_HAL_WIPE_ERROR = "IPTH_HAL_WIPE_ERROR";
	public static final String IPTH_HAL_NOT_SUPPORTED = "IPTH_HAL_NOT_SUPPORTED"; 

	/**
	 * 1024 * 4 is 4096.
	 */
	public static final int MAX_DATA_BUFFER_SIZE = 1024 * 4;
	
	/**
	 * String.valueOf gives "true" and "false".
	 */
	public static final String TRUE_STR = String.valueOf(true);
	public static final String FALSE_STR = String.valueOf(false);
}

package com.zenvolio.activecare.util;

/**
 * Plain int result codes, compared by value. The comments give each meaning.
 */
public class UpdateModuleResult {

	//remove DEFER variables
	public static final int REMOVE_DEFER_VARS = 10;
	
	//successful update
	public static final int SUCCESS = 0; 
	
	//do not remove defer variables, 
	//do not set alarm
	public static final int DONT_REMOVE_VARS_DONT_SET_ALARM = 20;

	//do set alarm
	public static final int DO_SET_ALARM = 30;

	
}

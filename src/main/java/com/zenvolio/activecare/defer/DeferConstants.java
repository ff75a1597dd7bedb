/*
 * Update-type codes that DeferAlgorithm switches on; UNKNOWN schedules nothing.
 */
package com.zenvolio.activecare.defer;

public class DeferConstants {
	
	public final static int UPDATE_TYPE_OPTIONAL = 10;
	public final static int UPDATE_TYPE_MANDATORY = 20;
	public final static int UPDATE_TYPE_UNKNOWN = 30;
	
}

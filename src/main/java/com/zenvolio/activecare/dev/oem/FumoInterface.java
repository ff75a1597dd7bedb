/*
 * Declares four no-argument getters whose String results OemApkLoader's proxy obtains by invoking
 * plugin methods of the same names.
 */
package com.zenvolio.activecare.dev.oem;

/**
 * APIs for FUMO extension; each returns a file path supplied by the OEM plugin.
 *
 */
public interface FumoInterface extends OemInterface {
	
	/**
	 * Each constant must equal a method name, because invokeHelper matches resolved methods by
	 * this string.
	 */
	public static final String PKG_LOC_API_NAME = "getPackageLocationFilename";
	public static final String STATUS_ORG_API_NAME = "getStatusAreaOrgFilename";
	public static final String STATUS_BAK_API_NAME = "getStatusAreaBakFilename";
	public static final String STATUS_DFS_API_NAME = "getStatusAreaDfsFilename";
	public static final String REBOOT_API_NAME = "reboot";

	String getPackageLocationFilename();

	String getStatusAreaOrgFilename();
	
	String getStatusAreaBakFilename();
	
	String getStatusAreaDfsFilename();
}

/*
 * Lists the five request hooks a plugin may implement, plus the method-name constants OemApkLoader
 * uses to call them reflectively.
 */
package com.zenvolio.activecare.dev.oem;

/**
 * Proxy to plugin APK, this API provide a means for OEM vendor to 
 * extend the current DME capability. 
 *
 */
public interface PluginInterface extends OemInterface {
	
	/**
	 * Each constant must equal a method name below, because dispatch matches plugin methods by
	 * this string.
	 */
	public static final String HANDLE_GET_API_NAME = "idevHandleGet";
	public static final String HANDLE_EXEC_API_NAME = "idevHandleExec";
	public static final String HANDLE_REPLACE_API_NAME = "idevHandleReplace";
	public static final String HANDLE_DELETE_API_NAME = "idevHandleDelete";
	public static final String HANDLE_ADD_API_NAME = "idevHandleAdd";
	
/*
 *  Invoke plugin extension to handle the incoming request.
 *  A null result means the plugin does not handle it.
 */	
	String idevHandleGet(String id);
	String idevHandleExec(String id, String param);
	String idevHandleReplace(String id, String val);
	String idevHandleDelete(String id);	
	String idevHandleAdd(String id, String val);

}

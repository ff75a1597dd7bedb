/*
 * Routes each device get, exec, replace, add and delete request first to an optionally loaded
 * plugin. It falls back to the inherited base handler when there is no plugin or the plugin
 * returns null. The plugin is obtained through OemApkLoader in the three-argument constructor. A
 * load failure is rethrown only when checkInterface is true; otherwise the handler runs with no
 * plugin. All five operations are synchronized on the instance, so plugin and base calls for one
 * handler never overlap.
 */
package com.zenvolio.activecare.dev;

import android.content.Context;

import com.zenvolio.activecare.dev.oem.LoadException;
import com.zenvolio.activecare.dev.oem.PluginInterface;
import com.zenvolio.innodme.dev.InnoIdevHandler;

/**
 * Handler for OEM customization. Each request is first offered to the
 * OEM plugin, if one is loaded; when the plugin returns null the request
 * falls back to the base handler.
 * 
 * return output result is the predefined constants
 * example:
 * IPTH_HAL_OK, IPTH_HAL_ERR, ...
 * 
 */
public abstract class IdevHandler extends InnoIdevHandler {

	/**
	 * Plugin proxy; when it stays null, every request goes straight to the base handler.
	 */
	private PluginInterface oemInterface;

	public IdevHandler() {
		oemInterface = null;
	}

	public IdevHandler(String pluginClassName, Context ctx, boolean checkInterface) throws LoadException {
		this.oemInterface = null;

		try {
			OemApkLoader loader = OemApkLoader.getHandler(ctx);
			oemInterface = loader.loadPlugin(pluginClassName);
		} catch (LoadException e) {
			// With checkInterface false the failure is swallowed, so construction succeeds and
			// oemInterface remains null.
			if (checkInterface) {
				throw e;
			}
		}
	}

	@Override
	public synchronized String idevGet(String id) {
		String response = null;

    	if( null != oemInterface ) {
    		response = oemInterface.idevHandleGet(id);
 			
			if ( response != null ) {
				return response;
			}
   		}
		response = super.idevGet(id);
		
		return response;
	}
	
	@Override
	public synchronized String idevExec(String id, String param) {
		String response = null;
		// A null id is rejected here, before either the plugin or the base handler sees it.
		if (null == id)
			return "IPTH_HAL_INVALID_PARAMETER";
		
    	if( null != oemInterface ) {
    		// String.valueOf turns a null param into the string "null" for the plugin, while the
    		// base call below still receives the original param.
    		response = oemInterface.idevHandleExec(id, String.valueOf(param));
    		
			if ( response != null ) {
				return response;
			}
    	}
		response = super.idevExec(id, param);
		
		return response;
	}

	@Override
	public synchronized String idevReplace(String id, String param) {
		String response = null;

    	if( null != oemInterface ) {
    		response = oemInterface.idevHandleReplace(id, param);
    		
			if ( response != null ) {
				return response;
			}
    	}
		response = super.idevReplace(id, param);
    	
		return response;
	}

	@Override
	public synchronized String idevAdd(String id, String param) {
		String response = null;
    	
		if( null != oemInterface ) {
    		response = oemInterface.idevHandleAdd(id, param);
    		
			if ( response != null ) {
				return response;
			}
    	}
		response = super.idevAdd(id, param);		
	
		return response;
	}

	@Override
	public synchronized String idevDelete(String id) {
		String response = null;
		
		// For delete, a null id skips the plugin and is passed to the base handler as is.
		if( null != oemInterface && null != id ) {
    		response = oemInterface.idevHandleDelete(id);

			if ( response != null ) {
				return response;
			}
    	}
		response = super.idevDelete(id);
		
		return response;
	}
}

/*
 * Provides an IdevHandler whose plugin class name comes from the configuration key
 * plugin_oem_sprintcdma_handler. The handler is kept as a lazily created static instance.
 */
package com.zenvolio.activecare.dev.sprintcdma;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintCDMA extends IdevHandler implements PseudoSingleton {

	private static SprintCDMA thisObj = null;

	public SprintCDMA() {
	}

	private SprintCDMA(String className, Context ctx, boolean checkInterface) throws Exception {
		super(className, ctx, checkInterface);
	}

	public static SprintCDMA getInstance(Context ctx , boolean checkInterface) {
		// The non-short-circuit & still evaluates both sides. An instance is built only when none
		// exists and ctx is non-null; a failed construction is printed and null is returned, so
		// the next call tries again.
		if (thisObj == null & ctx != null) {
			try {
				String className = Config.getInstance().get("plugin_oem_sprintcdma_handler");
				
				Log.i("SprintCDMA","getInstance() "+className);

				thisObj = new SprintCDMA(className, ctx , checkInterface);
			} catch(Resources.NotFoundException e){
	       		e.printStackTrace();
	       	} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return thisObj;
	}

	@Override
	public PseudoSingleton getInstance() {
		return null;
	}

	@Override
	public PseudoSingleton getInstanceWithContext(Context ctx) {
		// Passes false, so a missing or failing plugin still yields an instance that uses only the
		// base handler.
		return getInstance(ctx , false);
	}

	@Override
	public void resetInstance() {
		// Clearing forces the next getInstance to rebuild, but OemApkLoader keeps its own instance
		// and class loader.
		thisObj = null;		
	}

	@Override
	public synchronized String ipthGet(String id) {
		return null;
	}

	@Override
	public synchronized String ipthReplace(String id, String param) {
		return null;
	}

	@Override
	public synchronized String ipthAdd(String id, String val) {
		return null;
	}

	@Override
	public synchronized String ipthDelete(String id) {
		return null;
	}

	@Override
	public synchronized String ipthExec(String id, String param) {
		return null;
	}	
}

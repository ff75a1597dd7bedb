/*
 * Caches a single handler in a static field, built on first request from a class name read from
 * Config and passed to the IdevHandler constructor. getInstanceWithContext reaches it with the
 * flag false. The no-argument getInstance and all five ipth operations return null, and
 * resetInstance empties the cache.
 */
package com.zenvolio.activecare.dev.sprintlawmo;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintLAWMO extends IdevHandler implements
		PseudoSingleton {
	private static SprintLAWMO thisObj = null;

	public SprintLAWMO() {
	}

	private SprintLAWMO(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintLAWMO getInstance(Context context, boolean isIpthAnnotateIntf) {
		if (thisObj == null && context != null) {
			try{	
				String className = Config.getInstance().get("plugin_oem_sprintlawmo_handler");
				// Logs the configured class name before construction, so a failed build can be
				// traced to the name that was read.
				Log.i("SprintLAWMO", "getInstance() " + className);
				// If this throws, the field stays null and each later call with a context tries
				// again.
				thisObj = new SprintLAWMO(className, context, isIpthAnnotateIntf);
			} catch (Resources.NotFoundException e) {				
				e.printStackTrace();
			} catch (Exception e) {				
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
	public PseudoSingleton getInstanceWithContext(Context context) {
		return getInstance(context, false);
	}

	@Override
	public void resetInstance() {
		// Dropping the cached object makes the next getInstance call read Config again and build a
		// new one.
		thisObj = null;
	}

	@Override
	public synchronized String ipthGet(String ipthNode) {
		return null;
	}

	@Override
	public synchronized String ipthReplace(String ipthNode, String nodeData) {	
		return null;
	}

	@Override
	public synchronized String ipthAdd(String ipthNode, String nodeData) {
		return null;
	}

	@Override
	public synchronized String ipthDelete(String nodeName) {
		return null;
	}

	@Override
	public synchronized String ipthExec(String ipthNode, String cmdStringParm) {
		return null;
	}

}

/*
 * Holds at most one handler in a static field, created the first time getInstance gets a non-null
 * context. The class name comes from Config and is logged, then passed with the context and flag
 * to the IdevHandler constructor; exceptions are printed and null is returned. resetInstance
 * clears the field, and each ipth operation returns null.
 */
package com.zenvolio.activecare.dev.sprintremotecmd;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintRemoteCmd extends IdevHandler implements
		PseudoSingleton {
	private static SprintRemoteCmd thisObj = null;

	public SprintRemoteCmd() {
	}

	private SprintRemoteCmd(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintRemoteCmd getInstance(Context context, boolean isIpthAnnotateIntf) {
		if (thisObj == null && context != null) {
			try{	
				// The Config key selects the handler class, and whatever string comes back goes
				// unchanged to the IdevHandler constructor.
				String className = Config.getInstance().get("plugin_oem_sprintremotecmd_handler");
				Log.i("SprintRemoteCmd", "getInstance() " + className);
				thisObj = new SprintRemoteCmd(className, context, isIpthAnnotateIntf);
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
		// Returns null rather than the cached object; getInstanceWithContext is the interface
		// method that reaches it.
		return null;
	}

	@Override
	public PseudoSingleton getInstanceWithContext(Context context) {
		return getInstance(context, false);
	}

	@Override
	public void resetInstance() {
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

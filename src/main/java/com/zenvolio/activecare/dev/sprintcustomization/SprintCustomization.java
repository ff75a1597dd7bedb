/*
 * Keeps one lazily built handler in a static field. getInstance reads a handler class name from
 * Config and passes it, with the context and flag, to the IdevHandler constructor.
 * getInstanceWithContext forwards to it with the flag false. resetInstance clears the field so the
 * next call builds a new object, and every ipth operation returns null.
 */
package com.zenvolio.activecare.dev.sprintcustomization;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintCustomization extends IdevHandler implements
		PseudoSingleton {
	private static SprintCustomization thisObj = null;

	public SprintCustomization() {
	}

	private SprintCustomization(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintCustomization getInstance(Context context, boolean isIpthAnnotateIntf) {
		// With a null context nothing is built and null comes back; once an object is cached,
		// later contexts and flags are ignored.
		if (thisObj == null && context != null) {
			try{	
				String className = Config.getInstance().get("plugin_oem_sprintcustomization_handler");
				thisObj = new SprintCustomization(className, context, isIpthAnnotateIntf);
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

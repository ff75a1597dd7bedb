/*
 * Builds one handler on demand and keeps it in a static field. getInstance reads a class name from
 * Config, logs it, and passes it with the context and flag to the IdevHandler constructor.
 * getInstanceWithContext forwards with the flag false, resetInstance clears the field, and the
 * ipth operations return null.
 */
package com.zenvolio.activecare.dev.sprintspa;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintSPA extends IdevHandler implements
		PseudoSingleton {
	private static SprintSPA thisObj = null;

	public SprintSPA() {
	}

	private SprintSPA(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintSPA getInstance(Context context, boolean isIpthAnnotateIntf) {
		if (thisObj == null && context != null) {
			try{	
				String className = Config.getInstance().get("plugin_oem_sprintspa_handler");
				Log.i("SprintSPA", "getInstance() " + className);
				// Only a successful constructor call stores the object; an exception leaves
				// thisObj null, and the next call with a context tries again.
				thisObj = new SprintSPA(className, context, isIpthAnnotateIntf);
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

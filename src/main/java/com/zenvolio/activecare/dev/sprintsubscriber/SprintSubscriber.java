/*
 * Keeps a single lazily built handler in a static field. getInstance looks up a class name in
 * Config, logs it, and passes it with the context and annotate flag to the IdevHandler
 * constructor, printing and swallowing any exception. getInstanceWithContext forwards with the
 * flag false, resetInstance clears the field, and the ipth operations return null.
 */
package com.zenvolio.activecare.dev.sprintsubscriber;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintSubscriber extends IdevHandler implements
		PseudoSingleton {
	private static SprintSubscriber thisObj = null;

	public SprintSubscriber() {
	}

	private SprintSubscriber(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintSubscriber getInstance(Context context, boolean isIpthAnnotateIntf) {
		// Creation happens only when nothing is cached and a context is given; the flag from the
		// first successful call stays in effect until resetInstance.
		if (thisObj == null && context != null) {
			try{	
				String className = Config.getInstance().get("plugin_oem_sprintsubscriber_handler");
				Log.i("SprintSubscriber", "getInstance() " + className);
				thisObj = new SprintSubscriber(className, context, isIpthAnnotateIntf);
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

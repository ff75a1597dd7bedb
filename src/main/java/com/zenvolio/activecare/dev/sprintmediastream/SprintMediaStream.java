/*
 * Lazily creates and caches one handler. getInstance reads a class name from Config, logs it, and
 * hands it with the context and annotate flag to the IdevHandler constructor. Failures are printed
 * and swallowed, so the method returns null. getInstanceWithContext wraps the static call with the
 * flag false, and the ipth operations return null.
 */
package com.zenvolio.activecare.dev.sprintmediastream;

import android.content.Context;
import android.content.res.Resources;

import com.zenvolio.activecare.app.Config;
import com.zenvolio.activecare.dev.IdevHandler;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

public class SprintMediaStream extends IdevHandler implements
		PseudoSingleton {
	private static SprintMediaStream thisObj = null;

	/**
	 * Objects made with this public constructor are not stored in thisObj, so getInstance still
	 * builds its own.
	 */
	public SprintMediaStream() {
	}

	private SprintMediaStream(String className, Context context, boolean isIpthAnnotateIntf) throws Exception {
		super (className, context, isIpthAnnotateIntf);
	}
	
	public static SprintMediaStream getInstance(Context context, boolean isIpthAnnotateIntf) {
		if (thisObj == null && context != null) {
			try{	
				String className = Config.getInstance().get("plugin_oem_sprintmediastream_handler");
				Log.i("SprintMediaStream", "getInstance() " + className);
				thisObj = new SprintMediaStream(className, context, isIpthAnnotateIntf);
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
		// Always passes false, so this route can never ask for the annotated interface.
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

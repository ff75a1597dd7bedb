/*
 * Each request resolves its handler afresh by reflection. The group's class is loaded by name, a
 * throwaway instance is built through the public no-argument constructor, and that instance's
 * singleton accessor supplies the object that actually answers. devCtlUsingSingleton then maps the
 * command name onto one of that object's idev methods. The static context set by setContext is
 * shared by every lookup and decides which accessor is called, so it should be set before requests
 * from handlers that need it.
 */
package com.zenvolio.innodme.dev;

import android.content.Context;

import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

import java.lang.reflect.Method;

/**
 * Hands the engine's devCtlEx requests to the handlers. The group is the class name of the
 * handler; a new instance of it is asked for the shared one through PseudoSingleton's
 * getInstanceWithContext (getInstance when no context is set), and that instance runs the command.
 */
public class DevController {

	private static final String LOG_TAG = "DevController";

	private static final String CMD_GET = "Get";
	private static final String CMD_REPLACE = "Replace";
	private static final String CMD_ADD = "Add";
	private static final String CMD_DELETE = "Delete";
	private static final String CMD_EXEC = "Exec";

	private static Context mContext = null;

	public static void setContext(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Any failure gives null after logging: a missing class, a class that is not an
	 * InnoIdevHandler, no public no-argument constructor, no accessor, or an accessor returning
	 * something else.
	 */
	private static InnoIdevHandler getHandler(String group) {
		try {
			Class<? extends InnoIdevHandler> cls = Class.forName(group).asSubclass(InnoIdevHandler.class);
			InnoIdevHandler obj = cls.getConstructor().newInstance();
			Object handler;
			if (mContext != null) {
				Method m = cls.getMethod(PseudoSingleton.API_NAME_CONTEXT, Context.class);
				handler = m.invoke(obj, mContext);
			} else {
				Method m = cls.getMethod(PseudoSingleton.API_NAME);
				handler = m.invoke(obj);
			}
			if (handler instanceof InnoIdevHandler) {
				return (InnoIdevHandler) handler;
			}
			Log.e(LOG_TAG, "no handler instance for " + group);
		} catch (Exception e) {
			Log.e(LOG_TAG, "no handler for " + group + ": " + e);
		}
		return null;
	}

	/**
	 * An unresolvable group gives IPTH_HAL_ERR. The five command names are matched
	 * case-sensitively, and anything else gives IPTH_HAL_NOT_SUPPORTED; for example, cmd "get"
	 * returns IPTH_HAL_NOT_SUPPORTED without calling the handler.
	 */
	public static String devCtlUsingSingleton(String group, String cmd, String id, String data) {
		InnoIdevHandler handler = getHandler(group);
		if (handler == null) {
			return InnoOemInterface.IPTH_HAL_ERR;
		}
		if (CMD_GET.equals(cmd)) {
			return handler.idevGet(id);
		} else if (CMD_REPLACE.equals(cmd)) {
			return handler.idevReplace(id, data);
		} else if (CMD_ADD.equals(cmd)) {
			return handler.idevAdd(id, data);
		} else if (CMD_DELETE.equals(cmd)) {
			return handler.idevDelete(id);
		} else if (CMD_EXEC.equals(cmd)) {
			return handler.idevExec(id, data);
		}
		Log.e(LOG_TAG, "unknown cmd " + cmd + " for " + group);
		return InnoOemInterface.IPTH_HAL_NOT_SUPPORTED;
	}
}

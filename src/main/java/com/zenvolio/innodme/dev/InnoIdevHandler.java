/*
 * Subclasses implement the five ipth operations and may override an idev method to add work around
 * a single request; DevController only ever calls the idev side.
 */
package com.zenvolio.innodme.dev;

import android.content.Context;

/**
 * Base of every handler that DevController reaches. The idev methods are the entry points; by
 * default each hands the request to the matching ipth method, which every handler implements.
 */
public abstract class InnoIdevHandler implements InnoOemInterface {

	/**
	 * Not assigned in this class; subclasses set it if they need a context.
	 */
	protected Context envCtx;

	/**
	 * DevController needs this public no-argument constructor to make the instance it asks for the
	 * shared handler.
	 */
	public InnoIdevHandler() {
	}

	public abstract String ipthGet(String id);

	public abstract String ipthReplace(String id, String param);

	public abstract String ipthAdd(String id, String param);

	public abstract String ipthDelete(String id);

	public abstract String ipthExec(String id, String param);

	public String idevGet(String id) {
		return ipthGet(id);
	}

	public String idevReplace(String id, String param) {
		return ipthReplace(id, param);
	}

	public String idevAdd(String id, String param) {
		return ipthAdd(id, param);
	}

	public String idevDelete(String id) {
		return ipthDelete(id);
	}

	public String idevExec(String id, String param) {
		return ipthExec(id, param);
	}
}

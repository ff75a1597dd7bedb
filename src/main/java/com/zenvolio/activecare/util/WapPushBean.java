/*
 * Holds the three string fields of the WAP push record. Finish defaults to "-1" and data and type
 * to empty, which is what a newly created file contains.
 */
package com.zenvolio.activecare.util;

public class WapPushBean {

	private String mFinish = "-1";
	private String mBase64Data = "";
	private String type = "";

	public String getFinish() {
		return mFinish;
	}

	public void setFinish(String finish) {
		this.mFinish = finish;
	}

	public String getmBase64Data() {
		return mBase64Data;
	}

	public void setmBase64Data(String mBase64Data) {
		this.mBase64Data = mBase64Data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	
}

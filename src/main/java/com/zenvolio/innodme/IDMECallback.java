/*
 * Contract the host application implements and registers with DMEFacade.registerDmeCallback.
 * DMEFacade forwards status reports, non-THREAD device-control requests and user alerts to it, and
 * returns the byte arrays it produces unchanged.
 */
package com.zenvolio.innodme;

public interface IDMECallback {
	public void reportStatus(int type, byte[] data);
	public byte[] devCtl(String group, String cmd, byte[] data);
	public byte[] displayAlert(
			short alertType,
			String alertTitle,
			String[] alertButtons,
			String alertText,
			int timeoutSecs,
			int minButtonIdx,
			int maxButtonIdx,
			short maxTextLenOverride,
			short lang);
	public byte[] displayAlert_Fumo(
			short alertType,
			String alertTitle,
			String[] alertButtons,
			String alertText,
			int timeoutSecs,
			int minButtonIdx,
			int maxButtonIdx,
			short maxTextLenOverride,
			short lang,
			String releaseNote,
			String mandatory,
			String url,
			String fumoAlertVersion,
			int currentVersion,
			int nextVersion,
			int updateDeviceHere);
}

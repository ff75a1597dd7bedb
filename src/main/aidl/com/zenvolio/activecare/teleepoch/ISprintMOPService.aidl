package com.zenvolio.activecare.teleepoch;

/**
 * Binder interface of the phone's "sprintmodmacc" system service, as the app calls it
 * (teleepoch/PhoneOMAService, dme/DMENativeInterface, ui/DlgHfaStart). The service is the device's.
 */
interface ISprintMOPService {
	void switchRadioToHybrid();
	void setDCCompleteFlag(int flag);
	void setCMCompleteFlag(int flag);
	void setFUMOCompleteFlag(int flag);
	void setRadioReset();
	int getCMCompleteFlag();
	int getFUMOCompleteFlag();
	void clearZenvolioTempFiles();
	String getErrorDescription(int errorId);
	boolean isPhoneDataEnabled();
	void installPackage(String path);
	void setReplaceCancelled(int cancelled);
	void writeRefurbishedStateFromModem(int state);
}

package com.zenvolio.activecare.ui.alert;

/**
 * Outcome codes sent to the native side. DMAlertActivity casts them to byte, and all of them fit.
 */
public class UIAlertReturnCode
{	
	public static final int UIALERT_RETURN_OK = 1; //user has accepted or input	
	public static final int UIALERT_RETURN_NOT_EXECUTED = 2; //The UI has not been created
	public static final int UIALERT_RETURN_CANCEL = 3; //user has canceled the request
	public static final int UIALERT_RETURN_TIMEOUT = 4; //alert has timed out without user responding	
	public static final int UIALERT_RETURN_DEFER = 5; //indicate a request to defer this alert   
}

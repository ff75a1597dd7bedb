/*
 * Shared codes for update screen outcomes, handler messages and intent strings.
 */
package com.zenvolio.activecare.update;

public class UpdateConstants {

	public static final int UPDATE_SCREEN_USER_SELECTED_DEFER         = 0;
	public static final int UPDATE_SCREEN_USER_SELECTED_APPLY_UPDATE  = 1;
	public static final int UPDATE_SCREEN_USER_REJECTED               = 2;
	public static final int UPDATE_SCREEN_CLIENT_REJECTED             = 3;
	public static final int UPDATE_SCREEN_REJECT_FINISH               = 4;
	public static final int WAIT_UNTIL_PHONE_CALL_IS_FINIASHED        = 10;
	
    /**
     * UpdateLocalService's handler inserts the update notification only when what equals this and
     * arg1 equals HANDLER_MESSAGE_ARG_INSERT_NOTIFICATION.
     */
    public static final int HANDLER_MESSAGE_WHAT = 201;
    public static final int HANDLER_MESSAGE_ARG_INSERT_NOTIFICATION = 202;

	public static final String UPDATE_SCREEN_USER_SELECTED_OPTION = 
		"UpdateScreenUserSelectedOption";
	
	/**
	 * Intent action that makes UpdateLocalService create its UpdateScreenController and show the
	 * update screen.
	 */
	public static final String ACTION_ULS_SHOW_UPDATE_SCREEN = 
		"ACTION_ULS_SHOW_UPDATE_SCREEN";

	public static final String UPDATE_SCREEN_EVENT = 
		"com.zenvolio.activecare.UPDATE_SCREEN_EVENT";
}

/*
 * Callbacks an alert dialog uses to hand its result to the hosting activity.
 */
package com.zenvolio.activecare.ui.alert;

public interface IDMActivityController
{
	public void onButtonClick( int aWhichButtonClicked );
	public void responseSelected( String aResponse );
	public void removeActivity();
}

/*
 * Behaves exactly like DMAlertActivity and adds nothing of its own.
 */
package com.zenvolio.activecare.ui.alert;

public class SDMUnLockerActivity extends DMAlertActivity {

}

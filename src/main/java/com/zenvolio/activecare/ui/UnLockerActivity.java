/*
 * Adds nothing to BackgroundActivity; all behaviour is inherited.
 */
package com.zenvolio.activecare.ui;

public class UnLockerActivity extends BackgroundActivity {

}

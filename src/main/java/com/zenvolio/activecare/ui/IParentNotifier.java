/*
 * Callback that LowBatt invokes after dismissing itself, so its owner can react.
 */
package com.zenvolio.activecare.ui;

public interface IParentNotifier {
	void popParentActivity();
}

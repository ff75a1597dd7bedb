/*
 * Dialog key listener that consumes the search key and returns false for every other key, so those
 * keep their default dialog handling, such as Back.
 */
package com.zenvolio.activecare.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zenvolio.innodme.util.Log;

class MyKeyListener implements DialogInterface.OnKeyListener{

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			Log.i("MyKeyListener","SEARCH key event is skipped for LowBatt...");
			return true;
		}
		return false;
	}
}

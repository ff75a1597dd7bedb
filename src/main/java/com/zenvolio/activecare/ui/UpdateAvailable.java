/*
 * Only shows the more_information layout and has no state or handlers.
 */
package com.zenvolio.activecare.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zenvolio.activecare.R;

public class UpdateAvailable extends Activity {

	@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.more_information);
		}

}

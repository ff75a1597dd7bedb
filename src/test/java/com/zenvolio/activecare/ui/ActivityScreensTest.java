/*
 * Opens each activity through Robolectric with the same DIALOGID extra of 114 and drains the main
 * looper. It then checks that a visible TextView shows the paired string and saves a screenshot
 * with Screens.save. Visibility is checked with BackgroundActivityTest.shows. NATIVE graphics mode
 * makes Robolectric render real pixels for the saved images, and PersistentStore's database is
 * closed after the test.
 */
package com.zenvolio.activecare.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.Screens;
import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.activecare.util.HiddenMenu;
import com.zenvolio.activecare.util.PersistentStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each activity screen opens with its layout and its text (MainScreen: see AppStartTest). The
 * screens are written to target/screens/screen_NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityScreensTest {

	@After
	public void closeStore() throws ApplicationException {
		PersistentStore.closeDataBase();
	}

	@Test
	public void eachScreenOpensWithItsLayout() {
		// Each row pairs an activity class with a string resource it must display; covering
		// another screen means adding a row.
		Object[][] screens = {
			{ConfirmDownloadScreen.class, R.string.STR_DOWNLOAD_AND_INSTALL},
			{UpdateScreen.class, R.string.STR_FINAL_APPROVAL_MSG},
			{DeferActivity_set.class, R.string.STR_DEFER_WAIT_UNTIL_2_AM},
			{DownloadProgressInfo.class, R.string.STR_DOWNLOADING_MSG},
			{SplashScreen.class, R.string.STR_ZENVOLIO_ACTIVECARE},
			{WiFiSwitch.class, R.string.STR_BUTTON_YES},
			{UpdateAvailable.class, R.string.STR_MORE_INFO},
			{StartHFAActivity.class, R.string.STR_HFA_PRL_START_MSG},
			{HiddenMenu.class, R.string.STR_CHANGE_CIC_SETTINGSE}};
		for (Object[] s : screens) {
			// Unchecked cast; it holds because every first column is an Activity subclass.
			Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
			Intent in = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("DIALOGID", 114);
			Activity a = Robolectric.buildActivity(cls, in).setup().get();
			// Lets work the activity posted during setup run before its text is checked.
			shadowOf(Looper.getMainLooper()).idle();
			String text = a.getString((Integer) s[1]);
			// The class name is the failure message, so a failing row is easy to identify.
			assertTrue(cls.getSimpleName(), BackgroundActivityTest.shows(a.getWindow().getDecorView(), text));
			Screens.save(a, "screen_" + cls.getSimpleName());
		}
	}
}

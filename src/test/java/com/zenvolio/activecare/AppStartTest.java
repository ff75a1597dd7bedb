/*
 * Boots the app under Robolectric and builds MainMenuActivity only to catch the intent it starts.
 * MainScreen is then built from that same intent, so it sees the same extras. The main looper is
 * drained before the screenshot and the view checks, because work that MainScreen posts during
 * setup only runs then.
 */
package com.zenvolio.activecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvolio.activecare.app.ApplicationManager;
import com.zenvolio.activecare.ui.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher does it: MainMenuActivity hands over to MainScreen, whose
 * check-for-updates screen comes up. Each screen that comes up is written to target/screens/.
 * This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherStartShowsMainScreen() {
		ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
		// Fails early when the application's own start did not bring the engine up, since every
		// later step depends on it.
		assertTrue("the engine started from initial_config", app.isDMEInitialzed());

		Robolectric.buildActivity(MainMenuActivity.class).setup();
		// Robolectric does not launch started activities; the shadow only records them, so the
		// test takes the next one and builds it itself.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("MainMenuActivity hands over to MainScreen", next);
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.save(main, "start_main_screen");

		// A visible cancel button shows that the check-for-updates screen is the one that came up.
		View cancel = main.findViewById(R.id.BTN_MS_DM_CANCEL);
		assertNotNull(cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
	}
}

/*
 * Static helpers for tests that run sessions against the engine. The app's background threads are
 * found by name or by stack frame among all live threads. Waits are bounded loops that sleep and
 * retry, so a stuck thread fails or times out instead of hanging the run. end is the usual last
 * step of such a test, while awaitDialog and save let a test catch and picture a dialog without
 * CarrierHost.
 */
package com.zenvolio.activecare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.HiddenMenu;
import com.zenvolio.activecare.util.PersistentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What tests of sessions against the engine stand-in share. */
public final class Sessions {
	private Sessions() {
	}

	/** Threads of ApplicationManager.checkAndTerminateApplication, which end the process after two minutes. */
	public static List<Thread> appEndTimers() {
		List<Thread> timers = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				// A thread counts when any frame of its stack is in TerminateApplication, so a
				// timer is found wherever it is in its wait.
				if (frame.getClassName().endsWith("ApplicationManager$TerminateApplication")) {
					timers.add(t.getKey());
					break;
				}
			}
		}
		return timers;
	}

	/**
	 * Waits for the check-in task that ApplicationManager.onCreate starts, as on a phone where it
	 * is done long before: left running, it takes its own CPU lock and opens PersistentStore on its
	 * own thread while a test closes the store and reads it back.
	 */
	public static void checkInTaskDone() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("CICTask".equals(t.getName())) {
				// Waits at most 10 seconds per thread; a task still running after that is left
				// alone.
				t.join(10000);
			}
		}
	}

	/** Cancels a download still running, lets the session end, and disarms the app's end. */
	public static void end() throws Exception {
		if (DMENativeInterface.numberOfSessions() > 0) {
			DMENativeInterface.postEvent(3, DMENativeInterface.aCancelFumoCallback);
		}
		// Gives the engine up to 200 × 50 ms = 10 seconds to drop its sessions; the steps after
		// this run whether or not it did.
		for (int i = 0; i < 200 && DMENativeInterface.numberOfSessions() > 0; i++) {
			Thread.sleep(50);
		}
		disarmAppEnd();
		PersistentStore.closeDataBase();
	}

	/** Wakes the app's end timers under their own guard (the hidden menu showing): they end nothing. */
	public static void disarmAppEnd() throws InterruptedException {
		// Set before the interrupts and cleared in finally, so the guard is on while the timers
		// wake and is off again even if a join is interrupted.
		HiddenMenu.isActive = true;
		try {
			for (Thread t : appEndTimers()) {
				t.interrupt();
				t.join(10000);
			}
		} finally {
			HiddenMenu.isActive = false;
		}
	}

	/** The BackgroundActivity intent the app starts for dialog id, waited for. */
	public static Intent awaitDialog(Application app, int id) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Intents for other dialogs are consumed and skipped. The loop sleeps only when the
			// queue is empty, so it gives up after 500 intents or about 5 seconds of empty polls.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getIntExtra("BACKGROUND_ACTIVITY_WHICH_DIALOG_KEY", -1) == id) {
				return next;
			} else if (next == null) {
				Thread.sleep(10);
			}
		}
		// Fails the test with this message; the return after it is never reached.
		assertTrue("dialog " + id + " shown", false);
		return null;
	}

	/** Writes a dialog's content to target/screens/name.png. */
	public static void save(Dialog dialog, String name) {
		// Draws the same way as CarrierHost.show, for a dialog the test opened itself: 320 pixels
		// wide and at most 470 tall, on a dark grey background.
		View content = dialog.findViewById(android.R.id.content);
		content.setBackgroundColor(Color.DKGRAY);
		content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		Screens.save(content, name);
	}
}

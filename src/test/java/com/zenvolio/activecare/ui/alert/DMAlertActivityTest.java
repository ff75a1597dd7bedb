package com.zenvolio.activecare.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvolio.activecare.Screens;
import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.innodme.DMEFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Server alerts: the engine's displayAlert (through the callback DMENativeInterface registers with
 * DMEFacade, on a thread that blocks as the engine's does) starts DMAlertActivity; the answer given
 * on screen is what the blocked thread gets back (code byte, then the text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DMAlertActivityTest {
	private Thread engine;
	/**
	 * Written by the engine thread and read by the test thread after the join in answered.
	 */
	private volatile byte[] answer;
	private ActivityController<DMAlertActivity> alert;

	@After
	public void tearDown() throws Exception {
		// Only tests that never reached answered or engineSessionEnded leave the activity alive
		// here.
		if (alert != null && !alert.get().isDestroyed())
			alert.pause().stop().destroy();
		// The join is bounded, so an engine thread still blocked in displayAlert cannot hang the
		// run.
		if (engine != null)
			engine.join(5000);
	}

	private Dialog raise(int type, String prompt, String[] items, String def, int maxDT, int maxLen)
			throws Exception {
		// The lambda stays blocked inside displayAlert until DMAlertActivity answers, then stores
		// the returned bytes.
		engine = new Thread(() -> answer = DMEFacade.displayAlert((short) type, prompt, items, def, 0, maxDT, maxLen,
				(short) 0, (short) 0));
		engine.start();
		return show();
	}

	private Dialog show() throws Exception {
		Intent started = null;
		// The start comes from another thread at an unknown time, so the queue is polled every 10
		// ms with a 10 s deadline.
		for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end;) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started == null)
				Thread.sleep(10);
		}
		assertNotNull("displayAlert starts the alert activity", started);
		assertEquals(DMAlertActivity.class.getName(), started.getComponent().getClassName());
		alert = Robolectric.buildActivity(DMAlertActivity.class, started).setup();
		// Idling lets the dialog the activity posts during setup come up before getLatestDialog
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Lets the activity end as the system would once it finished, and reads the engine's answer. */
	private String answered() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the answer closes the alert", alert.get().isFinishing());
		alert.pause().stop().destroy();
		engine.join(5000);
		assertFalse(engine.isAlive());
		// Byte 0 is printed as a number and the rest as text. For example, the bytes {1, '1'}
		// become "1:1".
		return answer[0] + ":" + new String(answer, 1, answer.length - 1);
	}

	/**
	 * Walks the tree depth-first, parents before children, so the lists keep screen order. texts
	 * relies on this for "Pick a network mode|LTE|CDMA|Global|".
	 */
	private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	private static <T extends View> List<T> views(Dialog d, Class<T> type) {
		return views(d.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	private static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : views(d, TextView.class))
			sb.append(t.getText()).append('|');
		return sb.toString();
	}

	private static void clickOk(Dialog d) {
		// Matches on the label rather than an id, so every button reading OK is clicked.
		for (Button b : views(d, Button.class))
			if ("OK".equals(b.getText().toString()))
				b.performClick();
	}

	@Test
	public void displayAlertAnswersOk() throws Exception {
		AlertDialog d = (AlertDialog) raise(0, "Your plan was updated.", null, null, 30, 0);
		assertTrue(texts(d).contains("Your plan was updated."));
		// A display alert, type 0, offers no second button.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		Screens.save(d.getWindow().getDecorView(), "alert_0_display");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("1:1", answered());
	}

	@Test
	public void confirmAlertAnswersReject() throws Exception {
		AlertDialog d = (AlertDialog) raise(1, "Allow the server to reset your voicemail?", null, "1", 30, 0);
		assertTrue(texts(d).contains("Allow the server to reset your voicemail?"));
		Screens.save(d.getWindow().getDecorView(), "alert_1_confirm");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A rejection answers code 3 with text "0", even though the default given was "1".
		assertEquals("3:0", answered());
	}

	@Test
	public void textInputAlertAnswersTypedText() throws Exception {
		Dialog d = raise(2, "Name this phone (6 letters at most)", null, "Phone", 30, 6);
		assertTrue(texts(d).contains("Name this phone (6 letters at most)"));
		EditText box = views(d, EditText.class).get(0);
		box.setText("Office-Phone");
		Screens.save(d.getWindow().getDecorView(), "alert_2_text_input");
		clickOk(d);
		// maxLen 6 keeps only the first six of the twelve characters typed, so "Office-Phone"
		// comes back as "Office".
		assertEquals("1:Office", answered());
	}

	/** Left unanswered, the text prompt reports a timeout with the default text. */
	@Test
	public void textInputAlertTimesOutWithTheDefault() throws Exception {
		raise(2, "Name this phone (6 letters at most)", null, "Phone", 30, 6);
		// 31 s is one second past maxDT 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(UIAlertReturnCode.UIALERT_RETURN_TIMEOUT + ":Phone", answered());
	}

	@Test
	public void singleChoiceAlertChecksDefaultAndAnswersChosenItem() throws Exception {
		Dialog d = raise(3, "Pick a network mode", new String[] {"LTE", "CDMA", "Global"}, "1", 30, 0);
		List<RadioButton> radios = views(d, RadioButton.class);
		assertEquals(3, radios.size());
		// The default "1" checks the first item, so defaults count from 1.
		assertTrue("default 1 is the first item", radios.get(0).isChecked());
		radios.get(2).performClick();
		Screens.save(d.getWindow().getDecorView(), "alert_3_single_choice");
		assertTrue(texts(d).contains("Pick a network mode|LTE|CDMA|Global|"));
		clickOk(d);
		// Choosing the third item answers "3", also counted from 1.
		assertEquals("1:3", answered());
	}

	@Test
	public void multipleChoiceAlertAnswersCheckedItems() throws Exception {
		Dialog d = raise(4, "Which logs may we collect?", new String[] {"Calls", "Data", "Battery"}, "2", 30, 0);
		// Makes the list create its rows, since the CheckBoxes do not exist in the view tree
		// before that.
		shadowOf(views(d, ListView.class).get(0)).populateItems();
		List<CheckBox> boxes = views(d, CheckBox.class);
		assertEquals(3, boxes.size());
		boxes.get(0).performClick();
		boxes.get(2).performClick();
		Screens.save(d.getWindow().getDecorView(), "alert_4_multiple_choice");
		assertTrue(texts(d).contains("Which logs may we collect?"));
		clickOk(d);
		// Checked items 1 and 3 are joined with '-'. The default "2" is not in the answer after
		// these clicks.
		assertEquals("1:1-3", answered());
	}

	/** With no maxDT from the server the prompt waits 60 s, then answers OK with the default. */
	@Test
	public void confirmAlertWithoutMaxTimeoutWaitsThenAnswersDefault() throws Exception {
		raise(1, "Start the update check now?", null, "1", 0, 0);
		// With maxDT 0 the wait is 60 s: the alert is still open at 59 s and answered by 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse("still waiting for the person", alert.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1:1", answered());
	}

	/** The engine stand-in raises the alert its ./Ext/Alert/ nodes (name, value, ...) describe in a session. */
	private Dialog engineAlert(String... nodes) throws Exception {
		assertTrue(DMEFacade.startEngineNative());
		DMEFacade.mtreeSetNative("./DMAcc/AppAddr/Addr", "", 0, true);
		// A delay of 0 lets the session reach the alert without waiting.
		DMEFacade.mtreeSetNative("./Ext/Server/Delay", "0", 0, true);
		// Nodes come in name/value pairs. An odd count would read past the array's end.
		for (int i = 0; i < nodes.length; i += 2)
			DMEFacade.mtreeSetNative("./Ext/Alert/" + nodes[i], nodes[i + 1], 0, true);
		DMENativeInterface.startSession(3, null);
		return show();
	}

	/** Lets the answered alert end and waits for the engine's session to end with it. */
	private void engineSessionEnded() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.get().isFinishing());
		alert.pause().stop().destroy();
		// Waits up to 10 s for the engine's session count to fall to 0 once the alert is gone.
		for (long end = System.currentTimeMillis() + 10000; DMENativeInterface.numberOfSessions() > 0
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals(0, DMENativeInterface.numberOfSessions());
	}

	/** A numeric text-input alert from the engine stand-in takes digits only, through its key listener. */
	@Test
	public void engineNumericInputAlertRefusesLetters() throws Exception {
		Dialog d = engineAlert("Prompt", "Your ZIP code", "MaxDT", "30", "MaxLen", "5", "InputType", "1", "Type", "2");
		EditText box = views(d, EditText.class).get(0);
		// Only the class bits are compared, so flags in the other bits do not matter.
		assertEquals(InputType.TYPE_CLASS_NUMBER, box.getInputType() & InputType.TYPE_MASK_CLASS);
		box.requestFocus();
		// The key listener drops A, so of 7, A and 4 only the digits reach the box.
		for (int key : new int[] {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_4}) {
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("74", box.getText().toString());
		clickOk(d);
		engineSessionEnded();
		assertEquals("74", DMEFacade.mtreeGetNative("./Ext/Alert/ResultText"));
		// The URI and e-mail subtypes take the text class.
		for (int subType : new int[] {2, 3}) {
			// The layout is built directly, with no alert, to check only the input class each
			// subtype chooses.
			UiAlertInputAlphaLayout layout = new UiAlertInputAlphaLayout(RuntimeEnvironment.getApplication(), "", 10,
					subType, (short) 0);
			layout.setUpViews();
			assertEquals(InputType.TYPE_CLASS_TEXT, layout.iEditBox.getInputType() & InputType.TYPE_MASK_CLASS);
		}
	}

	/** The engine stand-in raises a single-choice alert from its tree during a session. */
	@Test
	public void engineSessionAlertGetsTheAnswer() throws Exception {
		Dialog d = engineAlert("Prompt", "Choose your language", "Items", "English|Espanol", "MaxDT", "30", "Type", "3");
		views(d, RadioButton.class).get(1).performClick();
		clickOk(d);
		engineSessionEnded();
		// Code 1 is the same OK code that answered reports for direct alerts.
		assertEquals("1", DMEFacade.mtreeGetNative("./Ext/Alert/ResultCode"));
		// The second item answers "2", counted from 1 as with direct alerts.
		assertEquals("2", DMEFacade.mtreeGetNative("./Ext/Alert/ResultText"));
		// The test expects the Type node to read empty once the session has ended.
		assertEquals("", DMEFacade.mtreeGetNative("./Ext/Alert/Type"));
	}
}

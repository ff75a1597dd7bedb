/*
 * Checks that Log writes timestamped lines to dme_log.txt in the configured working directory
 * while open, filters them by the level given to initLog, and drops lines after close. The test
 * closes the log opened at app start and deletes the file. It then opens and closes the log twice,
 * and lines from both sessions end up in the same file before it is read.
 */
package com.zenvolio.innodme.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvolio.activecare.app.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	/**
	 * A four-digit year, two-digit date and time fields, three-digit milliseconds, then a space.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";

	@Test
	public void logLinesLandInWorkingDirectoryFileUntilClose() throws Exception {
		// The app's start has run Log.initLog and initDME, which loads WorkingDirectory.
		Context ctx = RuntimeEnvironment.getApplication();
		// The log is closed before the delete so the file is not held open.
		Log.close();
		File file = new File(ctx.getDir(Config.getInstance().get("WorkingDirectory"), 0), "dme_log.txt");
		file.delete();

		Log.initLog(ctx, Log.IPTH_LOG_INFO);
		Log.i("LoggerTest", "info one");
		// The newline in the message is written as a space.
		Log.w("LoggerTest", "warn\ntwo");
		// A null tag is written as "null".
		Log.e(null, "no tag");
		// Debug is below the INFO level, so this line is filtered out.
		Log.d("LoggerTest", "debug at info level");
		Log.close();
		// Nothing is written after close.
		Log.i("LoggerTest", "after close");

		Log.initLog(ctx, Log.IPTH_LOG_VERBOSE);
		Log.v("LoggerTest", "verbose shown");
		Log.close();

		String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// (?s) lets .* cross newlines, and (^|\n) allows this line to be the first in the file.
		assertTrue(log, log.matches("(?s).*(^|\n)" + TIME + "I/LoggerTest: info one\n.*"));
		assertTrue(log, log.matches("(?s).*\n" + TIME + "W/LoggerTest: warn two\n.*"));
		assertTrue(log, log.matches("(?s).*\n" + TIME + "E/null: no tag\n.*"));
		assertTrue(log, log.matches("(?s).*\n" + TIME + "V/LoggerTest: verbose shown\n.*"));
		assertFalse(log, log.contains("debug at info level"));
		assertFalse(log, log.contains("after close"));
	}
}

/*
 * A Logger comes from get once the configuration names the working directory. It is then written
 * through the five level methods and released with close. Every line is flushed at once, so the
 * file holds each entry as soon as the call returns. A write error is reported to the platform log
 * and that entry is lost; nothing is thrown to the caller.
 */
package com.zenvolio.innodme.util;

import android.content.Context;

import com.zenvolio.activecare.app.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Persistent copy of the log: one line per call (time, level, tag, message) appended to
 * dme_log.txt in the engine's working directory, which DMENativeInterface keeps when it clears
 * that directory. Called by Log on its single executor thread only.
 */
public class Logger
{
	private static final String LOG_TAG = "Logger";
	private static final String WORKING_DIR = "WorkingDirectory";
	private static final String LOG_FILE = "dme_log.txt";

	/**
	 * SimpleDateFormat is not thread-safe, so each Logger keeps its own and relies on being called
	 * from a single thread.
	 */
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	/**
	 * Null after close; write then does nothing.
	 */
	private Writer mWriter;

	private Logger(Writer writer) {
		mWriter = writer;
	}

	/**
	 * Returns null while there is no context, the working directory is not configured yet (before
	 * DMENativeInterface.initDME loads the settings) or the file can't be opened.
	 */
	public static Logger get(Context context) {
		if (context == null) {
			return null;
		}
		String workingDir = Config.getInstance().get(WORKING_DIR);
		if (workingDir == null) {
			return null;
		}
		try {
			// getDir with mode 0 (private) creates the directory when it is missing. The file is
			// opened for appending, so lines from earlier runs are kept.
			File file = new File(context.getDir(workingDir, 0), LOG_FILE);
			return new Logger(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
		} catch (IOException e) {
			android.util.Log.e(LOG_TAG, "cannot open " + LOG_FILE + ": " + e);
			return null;
		}
	}

	public void debug(String tag, String msg) {
		write("D", tag, msg);
	}

	public void verbose(String tag, String msg) {
		write("V", tag, msg);
	}

	public void info(String tag, String msg) {
		write("I", tag, msg);
	}

	public void warning(String tag, String msg) {
		write("W", tag, msg);
	}

	public void error(String tag, String msg) {
		write("E", tag, msg);
	}

	public void close() {
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (IOException e) {
			}
			mWriter = null;
		}
	}

	private void write(String level, String tag, String msg) {
		if (mWriter == null) {
			return;
		}
		// Line breaks inside a message are folded so that each call stays one line.
		String text = String.valueOf(msg).replaceAll("[\r\n]+", " ");
		try {
			mWriter.write(mTimeFormat.format(new Date()) + " " + level + "/" + tag + ": " + text + "\n");
			mWriter.flush();
		} catch (IOException e) {
			android.util.Log.e(LOG_TAG, "cannot write " + LOG_FILE + ": " + e);
		}
	}
}

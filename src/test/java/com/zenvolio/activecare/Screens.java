/*
 * Renders a view onto an ARGB_8888 bitmap and stores it as a PNG at quality 100. The Activity
 * overload renders the window's whole decor view.
 */
package com.zenvolio.activecare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Writes what a window shows to target/screens/NAME.png (tests run with GraphicsMode NATIVE). */
public final class Screens {
	private Screens() {
	}

	public static File save(Activity activity, String name) {
		return save(activity.getWindow().getDecorView(), name);
	}

	public static File save(View view, String name) {
		// A view not yet laid out has size 0 and is drawn onto a 320 by 470 bitmap instead; for
		// example, width 0 and height 800 give 320 by 800.
		int width = view.getWidth() > 0 ? view.getWidth() : 320;
		int height = view.getHeight() > 0 ? view.getHeight() : 470;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// The path is relative to the working directory of the test run, and an existing file of
		// that name is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}

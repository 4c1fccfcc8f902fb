package com.fz.gamesdk.extend.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ScreenShot {

	/**
	 * Saves what the activity's window shows as a PNG file, creating its folder; true when saved.
	 */
	public static boolean shoot(Activity act, File file) {
		try {
			View view = act.getWindow().getDecorView();
			int w = Math.max(view.getWidth(), 1);
			int h = Math.max(view.getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return true;
		} catch (Exception e) {
			LogDebugger.exception(e);
			return false;
		}
	}
}

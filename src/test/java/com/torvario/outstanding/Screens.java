/*
 * Test helpers that open the app's screens in the order the app joins them. picture writes a red
 * JPEG, and converter opens the converter screen on it through the "imgPath" extra. endScreen
 * presses Save and opens the end screen from the intent Save started, which carries "savePath".
 * size reads a saved picture's dimensions so tests can check scaling without loading pixels.
 */
package com.torvario.outstanding;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Opens the screens the way the app joins them: a picture, the converter screen, Save, the end screen. */
class Screens {

	/**
	 * Always writes dir/picture.jpg, so a second call in the same folder overwrites the first; the
	 * JPEG quality is 90, as Save uses.
	 */
	static String picture(File dir, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(dir, "picture.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	static SelectConverterActivity converter(String picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectConverterActivity.class);
		intent.putExtra("imgPath", picture);
		// setup drives the screen through create, start and resume, so by the time it returns,
		// onCreate has decoded the picture and set the static bitmap.
		return Robolectric.buildActivity(SelectConverterActivity.class, intent).setup().get();
	}

	/** Presses Save on the converter screen and opens the end screen from the intent it started. */
	static EndAndShareActivity endScreen(SelectConverterActivity converter) {
		converter.findViewById(R.id.saveBtn).performClick();
		// Save must have started an activity; if the write failed, no intent was started and this
		// line throws.
		Intent saved = shadowOf(converter).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EndAndShareActivity.class, saved).setup().get();
	}

	/** Width and height of the picture in a file. */
	static int[] size(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the file's header, so no bitmap is allocated; a file that cannot be decoded
		// gives -1 for both sizes.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return new int[] {bounds.outWidth, bounds.outHeight};
	}
}

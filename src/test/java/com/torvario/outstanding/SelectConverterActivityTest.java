/*
 * Tests the converter screen from start to finish: it must show the decoded 40x30 picture, and on
 * Save it must show a toast, start EndAndShareActivity for a result and leave a real JPEG at
 * "savePath".
 */
package com.torvario.outstanding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectConverterActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsThePictureAndSaveOpensTheEndScreenOnTheSavedFile() throws Exception {
		SelectConverterActivity converter = Screens.converter(Screens.picture(folder.getRoot(), 40, 30));
		ImageView imageView = (ImageView) converter.findViewById(R.id.imageView);
		// The ImageView must hold the very bitmap that getShowedImage returns, not a copy.
		assertSame(SelectConverterActivity.getShowedImage(), ((BitmapDrawable) imageView.getDrawable()).getBitmap());
		assertEquals(40, SelectConverterActivity.getShowedImage().getWidth());

		converter.findViewById(R.id.saveBtn).performClick();
		// The toast is shown before the end screen is started.
		assertEquals(converter.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(converter).getNextStartedActivityForResult().intent;
		assertEquals(EndAndShareActivity.class.getName(), intent.getComponent().getClassName());
		File saved = new File(intent.getStringExtra("savePath"));
		// The saved path must name an existing regular file.
		assertTrue(saved.isFile());
		// Saving re-encodes the bitmap as JPEG, and the dimensions must come back as 40x30.
		assertArrayEquals(new int[] {40, 30}, Screens.size(saved.getPath()));
	}
}

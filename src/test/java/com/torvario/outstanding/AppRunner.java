/*
 * Runs the app's screen path by hand under Robolectric and prints what each screen holds. Screens
 * opens the converter screen on the given file and presses Save to reach the end screen; the info
 * screen is opened on its own. The picture size comes from the static bitmap the converter
 * decoded, and the save path comes from the intent that opened the end screen.
 */
package com.torvario.outstanding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric on the picture given with -Dpicture=PATH and prints what each
 * screen shows. Not part of the default test run: mvn -B test -Dtest=AppRunner -Dpicture=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void start() {
		SelectConverterActivity converter = Screens.converter(System.getProperty("picture"));
		// This is read right after the converter's onCreate, so it is the bitmap decoded from the
		// given file; it is null if that file could not be decoded, and the next line then throws.
		Bitmap shown = SelectConverterActivity.getShowedImage();
		System.out.println("Converter screen shows " + System.getProperty("picture") + ": "
				+ shown.getWidth() + "x" + shown.getHeight());

		EndAndShareActivity end = Screens.endScreen(converter);
		System.out.println("Save: toast \"" + ShadowToast.getTextOfLatestToast() + "\", saved to "
				+ end.getIntent().getStringExtra("savePath"));
		System.out.println("End screen shows the same picture: "
				+ (SelectConverterActivity.getShowedImage() == shown) + "; buttons: "
				+ text(end, R.id.endLayoutShareBtn) + ", " + text(end, R.id.shareToOurBtn) + ", "
				+ text(end, R.id.buyProBtn) + ", " + text(end, R.id.endLayoutDoNextBtn));

		OurInfoActivity info = Robolectric.setupActivity(OurInfoActivity.class);
		System.out.println("Info screen: Wechat id " + text(info, R.id.infoOurWechat) + " | "
				+ text(info, R.id.infoOurFaceBook) + " | " + text(info, R.id.infoWeiboSite) + " | "
				+ text(info, R.id.infoOurSite));
	}

	/**
	 * Buttons are TextViews too, so the cast also reads button labels; an id missing from the
	 * layout gives a NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

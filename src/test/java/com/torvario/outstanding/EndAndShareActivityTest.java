/*
 * Tests the end screen after reaching it the way the app does: Screens writes a red JPEG into the
 * temporary folder, opens the converter screen on it and presses Save, and the end screen is built
 * from the intent that Save started. The helpers pick items in the share list dialog by index,
 * read the waiting overlay, and point uploads at a local port where UploadServer may run inside
 * this JVM. Outcomes that the screen hands back through the main looper appear only after that
 * looper is idled, so several tests idle it before they assert.
 */
package com.torvario.outstanding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EndAndShareActivityTest {

	/**
	 * These are item indices in the share list; OnekeyShare.show lists Wechat, QZone and Email in
	 * this order, so these values must follow it.
	 */
	private static final int WECHAT = 0;
	private static final int QZONE = 1;
	private static final int EMAIL = 2;

	/**
	 * Each test gets a fresh folder, which is removed after the test; picture() overwrites
	 * picture.jpg in it on each call.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a red picture of width x height and returns the end screen opened by the converter's
	 * Save; the "savePath" extra of its intent names the saved JPEG.
	 */
	private EndAndShareActivity endScreen(int width, int height) throws Exception {
		return Screens.endScreen(Screens.converter(Screens.picture(folder.getRoot(), width, height)));
	}

	/** Presses share and picks a platform from the sheet. */
	private static void share(Activity end, int platform) {
		// The click must show a new sheet; while the overlay blocks the button,
		// getLatestAlertDialog still returns the previous sheet.
		end.findViewById(R.id.endLayoutShareBtn).performClick();
		// clickOnItem runs the sheet's item listener, which shares to the platform at that index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
	}

	/**
	 * The overlay is VISIBLE while a share waits for its outcome and GONE otherwise, as the tests
	 * below expect.
	 */
	private static int overlay(Activity end) {
		return end.findViewById(R.id.endWaitingLayout).getVisibility();
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed on return, so the
	 * number is free for the server started next.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Points the upload setting at 127.0.0.1:port, presses the upload button on a saved picture, and
	 * waits for the toast or the title that the upload hands back to the main thread.
	 */
	private EndAndShareActivity uploadTo(int port) throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		// commit writes synchronously, so the setting is in place before the button below reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(end).edit()
				.putString("upload_url", "http://127.0.0.1:" + port + "/upload/upload.php").commit();
		CharSequence title = end.getTitle();
		// Clears earlier toasts, so the wait below stops only on a toast from this upload.
		ShadowToast.reset();
		end.findViewById(R.id.shareToOurBtn).performClick();
		// Both checks run before the looper is idled: a toast or a new title already present here
		// would mean the upload finished inside the click.
		assertNull("the upload ran on the main thread", ShadowToast.getLatestToast());
		assertEquals(title, end.getTitle());
		// Waits up to 200 passes of 50 ms, about 10 seconds, and idles the main looper on each
		// pass so that posted toasts and title changes run. It stops at the first toast or title
		// change; if neither comes it returns anyway, and the caller's asserts fail.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null && title.equals(end.getTitle()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return end;
	}

	@Test
	public void showsTheConvertersPictureAndTheBanner() throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		ImageView imageView = (ImageView) end.findViewById(R.id.endLayoutImageView);
		// This is the same object, not a re-decoded copy: the end screen shows the converter's
		// static bitmap.
		assertSame(SelectConverterActivity.getShowedImage(), ((BitmapDrawable) imageView.getDrawable()).getBitmap());
		// The banner in the layout inflates as the AdView class.
		assertTrue(end.findViewById(R.id.endaAdView) instanceof AdView);
	}

	@Test
	public void sharingRaisesTheOverlayThatBlocksTheButtonsUntilTheOutcome() throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		// An Email share leaves the overlay down; its send intent is taken on the next line, so
		// the following read gets the Wechat intent.
		share(end, EMAIL);
		assertEquals(View.GONE, overlay(end));
		shadowOf(end).getNextStartedActivityForResult();

		share(end, WECHAT);
		// A Wechat share raises the overlay right after the pick, before the outcome is handled.
		assertEquals(View.VISIBLE, overlay(end));
		// The subject and text are the strings the end screen sets on the sheet. The stream is the
		// saved file, because its path was set and the file exists.
		Intent send = shadowOf(end).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(end.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(end.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(end.getIntent().getStringExtra("savePath"))),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		// While the overlay is up, the share button shows no new sheet, and neither Next nor Back
		// finishes the screen.
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		end.findViewById(R.id.endLayoutShareBtn).performClick();
		assertSame(sheet, ShadowAlertDialog.getLatestAlertDialog());
		end.findViewById(R.id.endLayoutDoNextBtn).performClick();
		end.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(end.isFinishing());

		// The outcome reaches the screen through the main looper, so the overlay drops only once
		// that looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay(end));
	}

	@Test
	public void aShareThatFailsHidesTheOverlayToo() throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		// With the saved file gone, OnekeyShare throws FileNotFoundException before it starts any
		// activity and reports an error; the overlay must still drop.
		new File(end.getIntent().getStringExtra("savePath")).delete();
		share(end, WECHAT);
		assertEquals(View.VISIBLE, overlay(end));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay(end));
		assertNull(shadowOf(end).getNextStartedActivityForResult());
	}

	@Test
	public void qzoneSharesACopyOfAtMost800ThatIsDeletedOnReturn() throws Exception {
		// A 2400x1000 picture is expected back as 600x250: a quarter each way, the same 12:5
		// shape, with both sides at most 800.
		EndAndShareActivity end = endScreen(2400, 1000);
		share(end, QZONE);
		Intent send = shadowOf(end).getNextStartedActivityForResult().intent;
		// The copy's path comes from the file Uri in the send intent.
		File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("tmp.jpg", copy.getName());
		assertArrayEquals(new int[] {600, 250}, Screens.size(copy.getPath()));

		// A RESULT_OK result for the share must delete the copy.
		shadowOf(end).receiveResult(send, Activity.RESULT_OK, null);
		assertFalse(copy.exists());
	}

	@Test
	public void uploadStoresTheSavedFileAndToastsTheServersLine() throws Exception {
		// UploadServer is looked up by name in the default package and its main is run here. main
		// returns once the server has started, and the server keeps serving on its own threads.
		File stored = folder.newFolder("server");
		int port = freePort();
		Class.forName("UploadServer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] {String.valueOf(port), stored.getPath()});
		EndAndShareActivity end = uploadTo(port);
		File saved = new File(end.getIntent().getStringExtra("savePath"));
		// The server stores the part under its file name, so the stored upload has the saved
		// file's name.
		File upload = new File(stored, saved.getName());
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(upload.toPath()));
		// The toast is the server's reply line without the newline that reply appends.
		assertEquals("Stored " + saved.getName() + ", " + saved.length() + " bytes", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadWithNoServerPutsTheErrorInTheTitle() throws Exception {
		// Nothing listens on the fresh port, so the connection is refused, and the error message,
		// which contains the word refused, ends up in the title.
		int port = freePort();
		EndAndShareActivity end = uploadTo(port);
		assertTrue(end.getTitle().toString().contains("refused"));
	}

	@Test
	public void buyProOpensTheStorePage() throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		// Expects a VIEW intent for the pro package's store details page.
		end.findViewById(R.id.buyProBtn).performClick();
		Intent store = shadowOf(end).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.torvario.outstandingpro", store.getDataString());
	}

	@Test
	public void nextAndBackGiveResultOneAndClose() throws Exception {
		EndAndShareActivity end = endScreen(40, 30);
		// Next and Back each give result code 1 and finish the screen; Back is sent through
		// onKeyDown.
		end.findViewById(R.id.endLayoutDoNextBtn).performClick();
		assertEquals(1, shadowOf(end).getResultCode());
		assertTrue(end.isFinishing());

		// A new end screen is needed here, since the first one has finished.
		end = endScreen(40, 30);
		end.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(end).getResultCode());
		assertTrue(end.isFinishing());
	}
}

/*
 * Tests the info screen. Its back button finishes it, and tapping the Wechat line copies the
 * Wechat id string to the clipboard and shows a toast. Each of the three contact lines shows its
 * label plus a name and carries exactly one tappable link.
 */
package com.torvario.outstanding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OurInfoActivityTest {

	/**
	 * JUnit makes a new test instance for each method, so each test gets its own created, started
	 * and resumed screen.
	 */
	private final OurInfoActivity info = Robolectric.setupActivity(OurInfoActivity.class);

	@Test
	public void backCloses() {
		info.findViewById(R.id.infoBackBtn).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void tappingTheWechatIdCopiesIt() {
		info.findViewById(R.id.infoOurWechat).performClick();
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first clip item must hold the ourweixin string itself.
		assertEquals(info.getString(R.string.ourweixin), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(info.getText(R.string.text_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachLineLinksToItsOwnAddress() {
		// Each expected text is a string resource followed by a fixed name, except the site line,
		// which joins two resources.
		assertLink(R.id.infoOurFaceBook, info.getString(R.string.info_Our_facebook) + "Outstanding",
				"https://social.example/sampleapp");
		assertLink(R.id.infoOurSite, info.getString(R.string.info_last_line_head) + info.getString(R.string.info_last_line_website),
				"http://www.appmaker.example");
		assertLink(R.id.infoWeiboSite, info.getString(R.string.info_OurSinaWeibo) + "秀身大师",
				"http://microblog.example/u/0000000000");
	}

	private void assertLink(int id, String text, String url) {
		TextView line = (TextView) info.findViewById(id);
		// The text is trimmed first, so whitespace around the line's text does not count.
		assertEquals(text, line.getText().toString().trim());
		// Reads the spans over the whole text; exactly one URLSpan means the line links to a
		// single address.
		URLSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(url, links[0].getURL());
		// Without LinkMovementMethod a URLSpan is drawn, but tapping it does nothing.
		assertTrue(line.getMovementMethod() instanceof LinkMovementMethod);
	}
}

/*
 * Shows the about screen. It has a back button that closes it, a WeChat id that is copied to the
 * clipboard when tapped, and three text views that get clickable web links appended to their
 * layout text.
 */
package com.torvario.outstanding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class OurInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.our_info_layout);
		
		Button button = (Button)findViewById(R.id.infoBackBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		// Shows the pressed back-button art on touch down and the normal art on release; returning
		// false lets the click listener finish the activity.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:						
					v.setBackgroundResource(R.drawable.backbtn2);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.backbtn1);
					break;
					default:
						break;
				}
				return false;
			}
		});
		
		TextView wechatTextView = (TextView)findViewById(R.id.infoOurWechat);
		wechatTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whatever text the view shows into the clipboard as plain text, then
				// confirms with a short toast.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				TextView wechatTextView = (TextView)findViewById(R.id.infoOurWechat);
				cmb.setText(wechatTextView.getText());
				Toast.makeText(OurInfoActivity.this, getResources().getText(R.string.text_copied), Toast.LENGTH_SHORT).show();
			}
		});
		
		TextView ourFaceBookTextView = (TextView)findViewById(R.id.infoOurFaceBook);
		// append keeps the label already set in the layout and adds the link after it.
		ourFaceBookTextView.append(Html.fromHtml("<a href=\"https://social.example/sampleapp\">Outstanding</a> "));
		// Without LinkMovementMethod the anchor is drawn, but taps do not open the link.
		ourFaceBookTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView ourWWWTextView = (TextView)findViewById(R.id.infoOurSite);
		// setText replaces the layout text with the heading string first, so the link follows it.
		ourWWWTextView.setText(getResources().getString(R.string.info_last_line_head));
		ourWWWTextView.append(Html.fromHtml("<a href=\"http://www.appmaker.example\">"+getResources().getString(R.string.info_last_line_website)+"</a> "));
		ourWWWTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView weiboTextView = (TextView)findViewById(R.id.infoWeiboSite);
		weiboTextView.append(Html.fromHtml("<a href=\"http://microblog.example/u/0000000000\">秀身大师</a> "));
		weiboTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}

// Stand-in for ShareSDK's one-key share sheet (not this project's code): it lists Wechat, QZone and
// Email, and hands the picked share to Android as an ACTION_SEND intent.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;

	/** Filled by the setters; each sheet is shown once, so one pick shares it. */
	private final Platform.ShareParams params = new Platform.ShareParams();
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	/** The stand-in posts no progress notification. */
	public void setNotification(int icon, String title) {
	}

	/** The stand-in signs in to nothing, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		final String[] names = {Wechat.NAME, QZone.NAME, Email.NAME};
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share((Activity) context, ShareSDK.getPlatform(context, names[which]));
			}
		}).show();
	}

	private void share(Activity activity, Platform platform) {
		customizeCallback.onShare(platform, params);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
		intent.putExtra(Intent.EXTRA_TEXT, params.text);
		try {
			if (params.imagePath != null) {
				File file = new File(params.imagePath);
				if (!file.exists()) {
					throw new FileNotFoundException(params.imagePath);
				}
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			activity.startActivityForResult(intent, ACTION_SHARE);
		} catch (Exception e) {
			callback.onError(platform, ACTION_SHARE, e);
			return;
		}
		// In this stub onComplete comes as soon as the send intent is started, with an empty
		// result map; ShareSDK reports completion only once the platform answers.
		callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
	}
}

// Stand-in for ShareSDK's entry point (not this project's code): it signs in to no service.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	/** The stand-in has no service to set up. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		if (QZone.NAME.equals(name)) {
			return new QZone();
		}
		if (Email.NAME.equals(name)) {
			return new Email();
		}
		return null;
	}
}

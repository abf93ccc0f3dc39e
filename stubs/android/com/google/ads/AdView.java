// Stand-in for the ad SDK's banner view (not this project's code): a plain view that shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in serves no ads: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}
}

/*
 * Stand-in for the ad SDK's AdView, which no registry here serves: a plain, empty frame that
 * lets the app's layouts and its loadAd() run. It shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows nothing: there is no ad service here.
	 */
	public void loadAd(AdRequest request) {
	}
}

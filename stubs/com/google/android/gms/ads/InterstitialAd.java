// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. Called members only.
package com.google.android.gms.ads;

import android.content.Context;

/** Full-screen ad that never loads: every load ends in "no fill" for the listener set by then. */
public final class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answerNoFill(() -> adListener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. Called members only.
package com.google.android.gms.ads;

/** Receives the outcome of a load; both callbacks do nothing unless overridden. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

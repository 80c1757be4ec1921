// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. Called members only.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, as no ad is ever fetched. */
public final class AdRequest {
	/** The error code of a request that found no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

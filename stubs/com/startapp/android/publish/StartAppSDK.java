// Stand-in for an ad service (StartApp): no ad is ever shown. Called members only.
package com.startapp.android.publish;

import android.content.Context;

/** Start-up of the ad service; it starts nothing. */
public final class StartAppSDK {
	private StartAppSDK() {
	}

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}

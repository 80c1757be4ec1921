// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. Called members only.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/** An ad request; it carries nothing, as no ad is ever fetched. */
public final class AdRequest {
	/** The error code of a load that found no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/** Later on the main thread, tells the listener set by then that no ad was found. */
	static void answerNoFill(final Supplier<AdListener> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener.get() != null) {
					listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

// Stand-in for the ad SDK's app-open ad (the SDK's API classes are not served here): a load answers
// its callback with a new ad on the main looper; showing an ad reports it shown, then dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {

	public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

	/** How many loads and shows were asked for, so a run can read what the SDK was asked. */
	public static int loads = 0;
	public static int shows = 0;

	private FullScreenContentCallback contentCallback = null;

	public static void load(Context context, String adUnitId, AdRequest request, int orientation,
			final AppOpenAdLoadCallback loadCallback) {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loadCallback.onAdLoaded(new AppOpenAd());
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		contentCallback = callback;
	}

	public void show(Activity activity) {
		shows++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (contentCallback != null) {
					contentCallback.onAdShowedFullScreenContent();
					contentCallback.onAdDismissedFullScreenContent();
				}
			}
		});
	}

	public abstract static class AppOpenAdLoadCallback {
		public abstract void onAdLoaded(AppOpenAd ad);

		public abstract void onAdFailedToLoad(LoadAdError loadAdError);
	}
}

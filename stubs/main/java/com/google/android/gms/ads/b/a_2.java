// Stand-in for the ad SDK's app-open ad (the SDK is not served here): a load answers its callback
// with a new ad on the main looper; showing an ad reports it shown, then dismissed.
package com.google.android.gms.ads.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.l_2;
import com.google.android.gms.ads.m_2;

public class a_2 {

	/** How many loads and shows were asked for, so a run can read what the SDK was asked. */
	public static int loads = 0;
	public static int shows = 0;

	private l_2 contentCallback = null;

	public static void a(Context context, String adUnitId, com.google.android.gms.ads.a.a_2 request,
			int orientation, final a_3 loadCallback) {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loadCallback.a(new a_2());
			}
		});
	}

	public void a(l_2 callback) {
		contentCallback = callback;
	}

	public void a(Activity activity) {
		shows++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (contentCallback != null) {
					contentCallback.b();
					contentCallback.a();
				}
			}
		});
	}

	public abstract static class a_3 {
		public abstract void a(a_2 ad);

		public abstract void a(m_2 loadAdError);
	}
}

package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

// 비지니스 로직에 대한 글로벌 상태 정보를 포함하는 데이터 객체
public class MyApplication extends MultiDexApplication
		implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

	protected static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private Activity currentActivity;
	/**
	 * The first foreground only starts a load, because nothing is cached yet; later foregrounds
	 * try to show.
	 */
	boolean isFirstMoveForeground = true;
	private AppOpenAdManager appOpenAdManager;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);

		isFirstMoveForeground = true;
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		appOpenAdManager = new AppOpenAdManager();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	protected void onMoveToForeground() {
		// Show the ad (if available) when the app moves to foreground.

		if(isFirstMoveForeground){
			// Loads nothing if no activity has started yet.
			forceLoadAdIfNeeded();
		}
		else
		{
			appOpenAdManager.showAdIfAvailable(currentActivity);
		}
		// Cleared after either branch, so every later start goes to the show path.
		isFirstMoveForeground = false;
	}

	public void forceLoadAdIfNeeded(){
		if(appOpenAdManager==null){
			return;
		}

		// Returning here keeps an ad that is on screen or still fresh from being replaced.
		if (appOpenAdManager.isShowingAd || appOpenAdManager.isAdAvailable()) {
			return;
		}

		if(currentActivity != null){
			appOpenAdManager.loadAd(currentActivity);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}


	@Override
	public void onActivityStarted(Activity activity) {
		// Updating the currentActivity only when an ad is not showing.
		if (!appOpenAdManager.isShowingAd) {
			// An activity started while an ad is showing is not kept as the target for later shows
			// and loads.
			currentActivity = activity;
		}
	}

	/** ActivityLifecycleCallback methods. */
	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	/**
	 * Shows an app open ad.
	 *
	 * @param activity the activity that shows the app open ad
	 * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
	 */
	public void showAdIfAvailable(
			final Activity activity,
			OnShowAdCompleteListener onShowAdCompleteListener) {
		appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
	}

	/** Interface definition for a callback to be invoked when an app open ad is complete. */
	public interface OnShowAdCompleteListener {
		void onShowAdComplete();
	}

	/** Inner class that loads and shows app open ads. */
	private class AppOpenAdManager {

		private AppOpenAd appOpenAd = null;
		private boolean isLoadingAd = false;
		private boolean isShowingAd = false;

		/** Constructor. */
		public AppOpenAdManager() {}

		/**
		 * Load an ad.
		 *
		 * @param context the context of the activity that loads the ad
		 */
		private void loadAd(Context context) {
			// Do not load ad if there is an unused ad or one is already loading.
			if (isLoadingAd || isAdAvailable()) {
				return;
			}

			// Set before the request, so a second call while loading stops at the guard above.
			isLoadingAd = true;
			AdRequest request = new AdRequest.Builder().build();
			AppOpenAd.load(
					context,
					AD_UNIT_ID,
					request,
					AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
					new AppOpenAd.AppOpenAdLoadCallback() {
						@Override
						public void onAdLoaded(AppOpenAd ad) {
							appOpenAd = ad;
							isLoadingAd = false;
							// Stamps the ad for the four-hour expiry check in isAdAvailable.
							loadTime = (new Date()).getTime();

							logMessage("onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// A failed load is not retried here; the next attempt comes from a
							// later show or foreground call.
							isLoadingAd = false;
							logMessage("onAdFailedToLoad");
						}
					});
		}

		/**
		 * Shows the ad if one isn't already showing.
		 *
		 * @param activity the activity that shows the app open ad
		 */
		private void showAdIfAvailable(final Activity activity) {
			showAdIfAvailable(
					activity,
					new OnShowAdCompleteListener() {
						@Override
						public void onShowAdComplete() {
						}
					});
		}

		/**
		 * Shows the ad if one isn't already showing.
		 *
		 * @param activity the activity that shows the app open ad
		 * @param onShowAdCompleteListener the listener to be notified when an app open ad is complete
		 */
		private void showAdIfAvailable(
				final Activity activity,
				final OnShowAdCompleteListener onShowAdCompleteListener) {
			// If the app open ad is already showing, do not show the ad again.
			if (isShowingAd) {
				return;
			}

			if (!isAdAvailable()) {
				// The listener still fires with no usable ad, so the caller is not left waiting; a
				// load then starts for next time.
				onShowAdCompleteListener.onShowAdComplete();
				loadAd(activity);
				return;
			}

			appOpenAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// Called when fullscreen content is dismissed.
							// Set the reference to null so isAdAvailable() returns false.
							appOpenAd = null;
							isShowingAd = false;

							onShowAdCompleteListener.onShowAdComplete();
							// Loads the next ad right away so one can be ready for the next
							// foreground.
							loadAd(activity);
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when fullscreen content failed to show.
							// Set the reference to null so isAdAvailable() returns false.
							appOpenAd = null;
							isShowingAd = false;

							onShowAdCompleteListener.onShowAdComplete();
							loadAd(activity);
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Called when fullscreen content is shown.
							logMessage("onAdShowedFullScreenContent");
						}
					});
			// Set before showing, so starts caused by the ad itself see it and neither show again
			// nor replace currentActivity.
			isShowingAd = true;
			appOpenAd.show(activity);
		}

		private void logMessage(String msg) {
		}

		/** Check if ad exists and can be shown. */
		private boolean isAdAvailable() {
			// An ad older than four hours counts as unavailable, and loadAd may then replace it.
			return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
		}

		/** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
		private long loadTime = 0;

		/** Check if ad was loaded less than n hours ago. */
		private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
			// With loadTime still 0 the difference is huge and the check is false.
			long dateDifference = (new Date()).getTime() - this.loadTime;
			long numMilliSecondsPerHour = 3600000;
			// Four hours is 4 × 3,600,000 = 14,400,000 ms.
			return (dateDifference < (numMilliSecondsPerHour * numHours));
		}
	}

}

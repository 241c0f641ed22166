/*
 * Drives AppActivity through Robolectric's lifecycle and reads AppOpenAd's static load and show
 * counters to check MyApplication's app-open ad logic. The expected cases are one load on first
 * start, a show then a reload on return, no show of an ad older than four hours, and an immediate
 * listener call when no ad is ready. AppOpenAd answers a load on the main looper, so tests idle it
 * before relying on a loaded ad.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private ActivityController<AppActivity> controller;
	private MyApplication app;

	@Before
	public void resetAdCounts() {
		// The counters are static and outlive each test, so they start from zero here.
		AppOpenAd.loads = 0;
		AppOpenAd.shows = 0;
		// The cast only works if the manifest names MyApplication as the application.
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	private void start() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
	}

	private void leaveAndComeBack() {
		// Stops the only activity and brings it back, then idles so the work posted to the main
		// looper runs, such as the show callbacks and the next load's answer.
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appStartsFromTheManifest() {
		start();
		assertSame(controller.get(), AppActivity.getActivity());
		assertSame(app, controller.get().getApplication());
	}

	@Test
	public void firstStartLoadsOneAd() {
		start();
		// Forced right after start, before idling, the load is still unanswered; a second call
		// after idle is expected not to load again.
		app.forceLoadAdIfNeeded();
		assertEquals(1, AppOpenAd.loads);
		shadowOf(Looper.getMainLooper()).idle();
		app.forceLoadAdIfNeeded();
		assertEquals(1, AppOpenAd.loads);
		assertEquals(0, AppOpenAd.shows);
	}

	@Test
	public void comingBackShowsTheAdThenLoadsTheNext() {
		start();
		shadowOf(Looper.getMainLooper()).idle();
		leaveAndComeBack();
		assertEquals(1, AppOpenAd.shows);
		assertEquals(2, AppOpenAd.loads);
	}

	@Test
	public void adOlderThanFourHoursIsNotShown() throws Exception {
		start();
		shadowOf(Looper.getMainLooper()).idle();
		Field managerField = MyApplication.class.getDeclaredField("appOpenAdManager");
		managerField.setAccessible(true);
		Object manager = managerField.get(app);
		Field loadTime = manager.getClass().getDeclaredField("loadTime");
		loadTime.setAccessible(true);
		// Moves the recorded load time back by four hours and one millisecond, just past the age
		// limit, so coming back is expected to load anew instead of showing.
		loadTime.setLong(manager, loadTime.getLong(manager) - 4 * 3600000L - 1);
		leaveAndComeBack();
		assertEquals(0, AppOpenAd.shows);
		assertEquals(2, AppOpenAd.loads);
	}

	@Test
	public void showWithNoAdReadyCallsTheListenerAndLoads() {
		// Created but never started, so no ad has been loaded yet.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
		final boolean[] completed = { false };
		app.showAdIfAvailable(activity, new MyApplication.OnShowAdCompleteListener() {
			public void onShowAdComplete() {
				completed[0] = true;
			}
		});
		// The listener is expected to be called at once, before any looper idle, and a load to be
		// started.
		assertTrue(completed[0]);
		assertEquals(1, AppOpenAd.loads);
	}
}

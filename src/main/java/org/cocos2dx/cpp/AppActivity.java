package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

// The game's activity; the engine that draws the game in it is native code, not part of this build.
public class AppActivity extends Activity {

	private static AppActivity activity = null;
	private boolean enableVirtualButton = false;
	private PostEditView postEditView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		hideVirtualButton();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideVirtualButton();
		}
	}

	public static AppActivity getActivity() {
		return activity;
	}

	public void setEnableVirtualButton(boolean enable) {
		enableVirtualButton = enable;
		if (enable) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/** Hides the system navigation buttons unless they are enabled. */
	public void hideVirtualButton() {
		if (enableVirtualButton) {
			return;
		}
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Called by the game through JNI: type 0 edits a post, type 1 a comment on postId. */
	public static void openPostEditView(final String token, final int type, final String postId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.postEditView != null) {
					((ViewGroup) activity.postEditView.getParent()).removeView(activity.postEditView);
				}
				activity.setEnableVirtualButton(true);
				activity.postEditView = new PostEditView(activity, token, type, postId);
				activity.addContentView(activity.postEditView, activity.postEditView.getLayoutParams());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PostEditView.ALBUM && postEditView != null) {
			postEditView.onActivityResult(requestCode, resultCode, data);
		}
	}
}

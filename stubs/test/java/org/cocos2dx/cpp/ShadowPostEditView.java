// Stand-in for the game's native side of PostEditView's two callbacks (the engine is not rebuilt):
// a Robolectric shadow, registered in robolectric.properties, that counts each call.
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(PostEditView.class)
public class ShadowPostEditView extends ShadowViewGroup {

	public static int postUpdates = 0;
	public static int commentUpdates = 0;

	@Implementation
	protected static void notifyUpdatePost() {
		postUpdates++;
	}

	@Implementation
	protected static void notifyUpdateComment() {
		commentUpdates++;
	}
}

/*
 * Exercises PostEditView inside a Robolectric AppActivity against a local GameServer: it opens the
 * editor through AppActivity.openPostEditView, types text, clicks its buttons, then checks the
 * server's recorded requests, the editor's fields and views, and the toasts. Network work runs on
 * PostThread threads whose answers are handled on the main looper, so each check after a click
 * first calls finishRequests. ShadowPostEditView counts the editor's post and comment
 * notifications to the game. Image tests insert a real PNG into the MediaStore and return its uri
 * as the picker's result.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.hangxun.xqendgame.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostEditViewTest {

	private GameServer server;
	private AppActivity activity;

	@Before
	public void setUp() throws IOException {
		// The shadow's counters are static, so they are reset for each test.
		ShadowPostEditView.postUpdates = 0;
		ShadowPostEditView.commentUpdates = 0;
		server = new GameServer(0);
		// Set before the activity opens so the editor's requests reach this server.
		proxyTo(server.port());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * These system properties apply to the whole JVM, so a test that points them at closedPort
	 * must point them back at the server before it needs a working request.
	 */
	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * The socket is closed when the method returns, so the returned port has nothing listening and
	 * a connection to it is expected to fail.
	 */
	static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Waits for the request threads, then runs their answers on the main looper. */
	static void finishRequests() throws InterruptedException {
		// Only PostThread threads are joined, each for at most 10 s so a stuck request cannot hang
		// the run; threads that already ended are not listed and need no wait.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PostThread) {
				thread.join(10000);
			}
		}
		// Runs what the threads posted to the main looper, where the editor updates its views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The test thread is the UI thread, so runOnUiThread opens the editor at once and the new
	 * editor is the content view's last child.
	 */
	private PostEditView open(String token, int type, String postId) {
		AppActivity.openPostEditView(token, type, postId);
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (PostEditView) content.getChildAt(content.getChildCount() - 1);
	}

	private void publish(PostEditView editor, String text) {
		editor.contentEdit.setText(text);
		editor.findViewById(R.id.submit_btn).performClick();
	}

	/**
	 * The body of the newest recorded request, parsed as JSON; it throws if that body is not a
	 * JSON object.
	 */
	private JSONObject lastBody() throws Exception {
		byte[] body = server.requests.get(server.requests.size() - 1).body;
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	private String error(PostEditView editor) {
		return editor.errorTextView.getText().toString();
	}

	@Test
	public void publishPostSendsEscapedContentAndClears() throws Exception {
		PostEditView editor = open("tok", 0, "");
		publish(editor, "say \"hi\"/ok\nbye");
		finishRequests();
		GameServer.Request request = server.requests.get(0);
		assertEquals("/myweb/xqpublishpost.action", request.path);
		// The token travels in the query string, not in the body.
		assertEquals("token=tok", request.query);
		// Expects the quotes, the slash and the newline escaped with backslashes, and image1 to
		// image3 sent empty when no image was picked.
		assertEquals("{\"content\":\"say \\\"hi\\\"\\/ok\\nbye\",\"image1\":\"\",\"image2\":\"\",\"image3\":\"\"}",
				new String(request.body, StandardCharsets.UTF_8));
		assertEquals("", editor.contentEdit.getText().toString());
		assertEquals(activity.getString(R.string.publish_succeed), ShadowToast.getTextOfLatestToast());
		// The game is expected to be notified once, and only after the post succeeded.
		assertEquals(1, ShadowPostEditView.postUpdates);
	}

	@Test
	public void refusedOrFailedPostShowsItsMessage() throws Exception {
		// An empty token makes GameServer answer status 1, which the editor is expected to show as
		// publish_error while keeping the text.
		PostEditView editor = open("", 0, "");
		publish(editor, "text");
		finishRequests();
		assertEquals(activity.getString(R.string.publish_error), error(editor));
		assertEquals("text", editor.contentEdit.getText().toString());
		// A refused connection is expected to give a different message, upload_error_3, and
		// neither failure notifies the game.
		proxyTo(closedPort());
		publish(editor, "text");
		finishRequests();
		assertEquals(activity.getString(R.string.upload_error_3), error(editor));
		assertEquals(0, ShadowPostEditView.postUpdates);
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		PostEditView editor = open("tok", 0, "");
		// Empty text is expected to be caught before any request is sent.
		publish(editor, "");
		finishRequests();
		assertEquals(activity.getString(R.string.upload_error_2), error(editor));
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void publishCommentSendsPostIdAndClears() throws Exception {
		PostEditView editor = open("tok", 1, "42");
		// A comment, type 1, hides the image slots.
		assertEquals(View.GONE, editor.findViewById(R.id.image_icon_container).getVisibility());
		publish(editor, "nice");
		finishRequests();
		assertEquals("/myweb/xqpublishcomment.action", server.requests.get(0).path);
		// The postid in the body is the postId passed to openPostEditView.
		assertEquals("42", lastBody().getString("postid"));
		assertEquals("nice", lastBody().getString("content"));
		assertEquals("", editor.contentEdit.getText().toString());
		assertEquals(1, ShadowPostEditView.commentUpdates);
		// A second editor replaces the first one's view; with no token its publish is refused.
		PostEditView refused = open("", 1, "42");
		publish(refused, "nice");
		finishRequests();
		assertEquals(activity.getString(R.string.publish_error), error(refused));
		// After a refusal the spinner is hidden again and submit still works: three requests in
		// all, the first comment and two refused ones.
		assertEquals(View.INVISIBLE, refused.submitProgress.getVisibility());
		publish(refused, "again");
		finishRequests();
		assertEquals(3, server.requests.size());
	}

	@Test
	public void closeHidesAndDropsThePublishUnderWay() throws Exception {
		PostEditView editor = open("tok", 0, "");
		publish(editor, "text");
		// Closing before finishRequests, while the publish is still under way, is expected to drop
		// its answer, so the text stays in the editor.
		editor.findViewById(R.id.close_btn).performClick();
		finishRequests();
		assertEquals(View.INVISIBLE, editor.getVisibility());
		assertEquals("text", editor.contentEdit.getText().toString());
		// No image was picked, so the first slot's delete button stays hidden.
		assertEquals(View.INVISIBLE, editor.items.get(0).deleteView.getVisibility());
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// hideVirtualButton only sets this flag while virtual buttons are disabled, and
		// openPostEditView had enabled them, so closing must have disabled them again.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Images

	/** Picks an image as the system picker answers: a new MediaStore image, written by the test. */
	private void pickImage(PostEditView editor) throws IOException {
		// Writes a 900x600 PNG into a new MediaStore entry so the editor has real image bytes to
		// read back.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = activity.getContentResolver().openOutputStream(picked)) {
			Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Granted first so the tap goes straight to the picker instead of a permission request.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		editor.findViewById(R.id.imageview_1).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result goes to AppActivity.onActivityResult, which hands it to the editor for the
		// ALBUM request code.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void tapAsksForPermissionThenStartsPicker() {
		PostEditView editor = open("tok", 0, "");
		ShadowActivity shadow = shadowOf(activity);
		// Without the permission, the tap is expected to ask for it and not start the picker.
		ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
		editor.findViewById(R.id.imageview_1).performClick();
		assertNotSame(before, shadow.getLastRequestedPermission());
		assertNotEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		editor.findViewById(R.id.imageview_1).performClick();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		// The ALBUM request code is what AppActivity.onActivityResult checks before passing the
		// result on.
		assertEquals(PostEditView.ALBUM, started.requestCode);
	}

	@Test
	public void pickedImageUploadsAndGoesWithThePost() throws Exception {
		PostEditView editor = open("tok", 0, "");
		pickImage(editor);
		finishRequests();
		GameServer.Request upload = server.requests.get(0);
		assertEquals("/myweb/xquploadimage.action", upload.path);
		// The upload is expected to begin with 0xFF 0xD8, the JPEG start marker, so the picked PNG
		// is sent as JPEG.
		assertEquals((byte) 0xFF, upload.body[0]);
		assertEquals((byte) 0xD8, upload.body[1]);
		ImageItem item = editor.items.get(0);
		// The slot shows the very bitmap it keeps.
		assertSame(item.bitmap, ((BitmapDrawable) item.imageView.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, item.deleteView.getVisibility());
		// With the upload done, the mask and progress views are hidden and only delete is shown.
		assertEquals(View.INVISIBLE, item.maskView.getVisibility());
		assertEquals(View.INVISIBLE, item.progressView.getVisibility());
		// The id GameServer handed out is expected to go as image1 in the next post.
		String imageId = item.imageId;
		assertNotEquals("", imageId);
		publish(editor, "with image");
		finishRequests();
		assertEquals(imageId, lastBody().getString("image1"));
	}

	@Test
	public void publishWhileUploadingIsRefused() throws Exception {
		PostEditView editor = open("tok", 0, "");
		pickImage(editor);
		// The upload's answer has not yet run on the main looper, so publishing is expected to be
		// refused with upload_error_1 and to send nothing: the upload stays the only request.
		publish(editor, "too soon");
		assertEquals(activity.getString(R.string.upload_error_1), error(editor));
		finishRequests();
		assertEquals(1, server.requests.size());
	}

	@Test
	public void failedUploadShowsRetryWhichUploadsAgain() throws Exception {
		PostEditView editor = open("tok", 0, "");
		// The closed port makes the upload fail, so the slot is expected to show its retry button
		// and keep no id.
		proxyTo(closedPort());
		pickImage(editor);
		finishRequests();
		ImageItem item = editor.items.get(0);
		assertEquals(View.VISIBLE, item.refreshView.getVisibility());
		assertEquals("", item.imageId);
		// Points back at the server so the retry can succeed.
		proxyTo(server.port());
		item.refreshView.performClick();
		finishRequests();
		assertEquals(View.INVISIBLE, item.refreshView.getVisibility());
		assertNotEquals("", item.imageId);
	}

	@Test
	public void deleteEmptiesTheSlot() throws Exception {
		PostEditView editor = open("tok", 0, "");
		pickImage(editor);
		finishRequests();
		ImageItem item = editor.items.get(0);
		// Delete is expected to empty the slot at once with no request: no id, no bitmap, the
		// camera icon back, and image1 empty in the next post.
		item.deleteView.performClick();
		assertEquals("", item.imageId);
		assertNull(item.bitmap);
		assertEquals(R.mipmap.icon_camera, shadowOf(item.imageView.getDrawable()).getCreatedFromResId());
		publish(editor, "no image");
		finishRequests();
		assertEquals("", lastBody().getString("image1"));
	}
}

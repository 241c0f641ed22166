/*
 * Checks HttpHelper's asynchronous string and byte posts against a local GameServer, which each
 * test starts on a free port and reaches through the HTTP proxy properties. The callback records
 * each answer as "success name" or "failure name code" in answers, so a test can compare which
 * callbacks ran and in what order. Requests finish on other threads, so every test calls
 * PostEditViewTest.finishRequests before reading the server's recorded requests or the answers.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	/**
	 * The upload action, which GameServer answers with status 0 whenever a POST body is non-empty,
	 * so both kinds of post can succeed here.
	 */
	private static final String URL = PostEditView.KHttpHost + "xquploadimage.action";

	private final HttpHelper http = HttpHelper.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> answers = new ArrayList<String>();
	private final HttpHelper.HttpCallback callback = new HttpHelper.HttpCallback() {
		public void onSuccess(String tasname, int param, String response) {
			answers.add("success " + tasname);
		}

		public void onFailure(String tasname, int param, int errorCode) {
			answers.add("failure " + tasname + " " + errorCode);
		}
	};
	private GameServer server;

	@Before
	public void setUp() throws IOException {
		server = new GameServer(0);
		// The tests rely on requests to KHttpHost reaching this server through these proxy
		// properties, so the proxy is set before any request is made.
		PostEditViewTest.proxyTo(server.port());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void headersGoWithStringAndBytePosts() throws Exception {
		// Headers given through setHeaders are expected on both the string post and the byte post.
		http.setHeaders(Collections.singletonMap("X-Game-Version", "7"));
		assertTrue(http.asynPostString(context, "string", URL, "text", 0, callback));
		assertTrue(http.asynPostFile(context, "bytes", URL, new byte[] { 1, 2 }, 1, callback));
		PostEditViewTest.finishRequests();
		assertEquals(2, server.requests.size());
		for (GameServer.Request request : server.requests) {
			assertEquals("7", request.headers.getFirst("X-Game-Version"));
		}
		// Both bodies are non-empty, so both posts are expected to reach the callback.
		assertEquals(2, answers.size());
	}

	@Test
	public void refusalsFailuresCancellingAndTaskNames() throws Exception {
		// The test reads the number after "httptask" and expects the next name to be one higher,
		// e.g. httptask5 then httptask6.
		int first = Integer.parseInt(http.getTaskName().substring("httptask".length()));
		assertEquals("httptask" + (first + 1), http.getTaskName());
		// An empty url, text or byte array is expected to be refused with false and to send
		// nothing.
		assertFalse(http.asynPostString(context, "no url", "", "text", 0, callback));
		assertFalse(http.asynPostString(context, "no body", URL, "", 0, callback));
		assertFalse(http.asynPostFile(context, "no url", "", new byte[] { 1 }, 0, callback));
		assertFalse(http.asynPostFile(context, "no bytes", URL, new byte[0], 0, callback));
		// GameServer answers an unknown action with 404, which is expected to reach onFailure with
		// that code.
		assertTrue(http.asynPostString(context, "missing", PostEditView.KHttpHost + "none.action", "text", 0, callback));
		assertTrue(http.asynPostString(context, "cancelled", URL, "text", 0, callback));
		// Cancelled by name before finishRequests, so its answer is expected never to reach the
		// callback, though the server still records it: two requests but only one answer.
		http.cancelRequest("cancelled");
		PostEditViewTest.finishRequests();
		assertEquals(Collections.singletonList("failure missing 404"), answers);
		assertEquals(2, server.requests.size());
	}
}

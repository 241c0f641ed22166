/*
 * Runs asynchronous HTTP POST requests, each keyed by a task name, and reports their outcome
 * through a caller's callback. asynPostString and asynPostFile check their input, add a
 * HttpRequestInfor to requestArray, and start a PostThread that holds it in threadPool.
 * requestHandler receives a Message whose obj is the task name and whose what is zero on success.
 * It drops the matching thread and request, then calls onSuccess with the stored response or calls
 * onFailure. cancelRequest removes only the request record, so a later message for that name finds
 * no record and calls no callback.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHelper
{
	/**
	 * Singleton created lazily by getInstance.
	 */
	private static HttpHelper http = null;

	private static final String METHOD_GET = "GET";

	private static final String METHOD_POST = "POST";

	private ArrayList<HttpRequestInfor> requestArray = null;

	/**
	 * setHeaders merges entries into this map and nothing here removes them, so repeated keys are
	 * overwritten and other keys persist; a ConcurrentHashMap rejects null keys and values.
	 */
	Map<String, String> headers = new ConcurrentHashMap<String, String>();

	public class HttpRequestInfor
	{
		public String taskName = "";
		public HttpCallback callback = null;
		public String url = null;
		public String data = null;
		public byte[] byteData = null;
		public int param = 0;
		public boolean isStringPost = true;
		/**
		 * Starts empty and is passed unchanged to onSuccess.
		 */
		String response = "";

		HttpRequestInfor() {}
	};

	private ArrayList<PostThread> threadPool = null;

	private HttpHelper()
	{
		requestArray = new ArrayList<HttpRequestInfor>();
		threadPool = new ArrayList<PostThread>();
	}

	public static HttpHelper getInstance()
	{
		if (http == null) {
			http = new HttpHelper();
		}

		return http;
	}

	/**
	 * Linear search that returns the first record whose name matches, or -1, so with duplicate
	 * names the earliest request wins.
	 */
	int getRequestIndex(String tasname)
	{
		synchronized (HttpHelper.class) {

			for (int i = 0; i < requestArray.size(); i++) {
				if (tasname.compareTo(requestArray.get(i).taskName) == 0) {
					return i;
				}
			}
			return -1;
		}
	}

	int getThreadIndex(String tasname)
	{
		synchronized (HttpHelper.class) {

			for (int i = 0; i < threadPool.size(); i++) {
				if (threadPool.get(i).infor.taskName.compareTo(tasname) == 0) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * callbacks run on that thread.
	 */
	Handler requestHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);                      

			String tasname = (String) msg.obj;

			if (tasname == null || tasname.length() <= 0) {
				return;
			}

			int pindex = getThreadIndex(tasname);
			if (pindex >= 0 && pindex < threadPool.size()) {
				threadPool.remove(pindex);
			}

			int index = getRequestIndex(tasname);

			if (index < 0) {
				return;
			}

			HttpRequestInfor infor = requestArray.get(index);

			// what == 0 marks a successful request
			if (msg.what == 0) {

				if (infor.callback != null) {
					infor.callback.onSuccess(tasname, infor.param, infor.response);
				}
			} else {
				if (infor.callback != null) {
					// Every failure is reported with code 404, whatever its cause.
					infor.callback.onFailure(tasname, infor.param, 404);
				}
			}

			// Removes by reference, because HttpRequestInfor does not override equals.
			requestArray.remove(infor);
		}

	};

	public void cancelRequest(String tasname)
	{
		// An unknown name gives -1, and the call then does nothing.
		int index = getRequestIndex(tasname);
		synchronized (HttpHelper.class) {

			if (index >= 0) {
				requestArray.remove(index);
			}

		}

	}


	public boolean asynPostFile(Context context, String taskname, String uri,
			byte[] data, int param, HttpCallback callback) {

		if (TextUtils.isEmpty(uri)) {
			return false;
		}

		// Empty or missing data returns false before anything is queued or started.
		if (data == null || data.length <= 0) {
			return false;
		}



		HttpRequestInfor infor = new HttpRequestInfor();

		synchronized (HttpHelper.class) {

			infor.taskName = taskname;
			infor.callback = callback;
			infor.url = uri;
			infor.byteData = data;
			infor.param = param;
			infor.isStringPost = false;

			requestArray.add(infor);
		}

		
		
		PostThread thread = new PostThread();
		threadPool.add(thread);
		
		// The thread gets its request only after it has been added to threadPool, but this happens
		// before start.
		thread.infor = infor;
		
		thread.start();

		return true;

	}

	public boolean asynPostString(Context context, String taskname,
			String uri, String data, int param,
			HttpCallback callback) {

		if (TextUtils.isEmpty(uri)) {
			return false;
		}

		if (data == null || data.length() <= 0) {
			return false;
		}



		HttpRequestInfor infor = new HttpRequestInfor();

		synchronized (HttpHelper.class) {

			infor.taskName = taskname;
			infor.callback = callback;
			infor.url = uri;
			infor.data = data;
			infor.param = param;
			infor.isStringPost = true;

			requestArray.add(infor);
		}

		
		PostThread thread = new PostThread();
		threadPool.add(thread);
		
		thread.infor = infor;
		
		thread.start();

		return true;

	}

	public interface HttpCallback {
		public void onSuccess(String tasname, int param, String response);

		public void onFailure(String tasname, int param, int errorCode);
	}

	/**
	 * Starts at 100, so the first name is "httptask100" and the next is "httptask101".
	 */
	static int taskid = 100;

	public String getTaskName()
	{
		synchronized (HttpHelper.class) {

			String task = String.format("httptask%d", taskid);
			taskid++;

			return task;
		}

	}

	public Handler getHandler()
	{
		return requestHandler;
	}

	/**
	 * Returns this so calls can be chained, and a null or empty map leaves the headers unchanged.
	 */
	public HttpHelper setHeaders(Map<String, String> headmap)
	{

		if (headmap != null && headmap.size() > 0) {
			for (Map.Entry<String, String> entry : headmap.entrySet()) {
				headers.put(entry.getKey(), entry.getValue());

			}
		}
		
		return this;

	}


}

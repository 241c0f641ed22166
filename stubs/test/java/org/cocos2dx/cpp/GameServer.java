// Stand-in for the game's web server (not rebuilt): on this machine, it answers the editor's three
// actions and keeps every request it was sent. Runs reach it through http.proxyHost/http.proxyPort.
package org.cocos2dx.cpp;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	public static class Request {
		public final String path;
		public final String query;
		public final Headers headers;
		public final byte[] body;

		Request(String path, String query, Headers headers, byte[] body) {
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final HttpServer server;
	private int lastImageId = 0;

	/** Listens on 127.0.0.1 at port, or at an ephemeral port for 0. */
	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = exchange.getRequestBody().readAllBytes();
		requests.add(new Request(path, query, exchange.getRequestHeaders(), body));
		String answer = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			if (path.equals("/myweb/xqpublishpost.action")) {
				answer = status(!token(query).isEmpty() && field(body, "content"));
			} else if (path.equals("/myweb/xqpublishcomment.action")) {
				answer = status(!token(query).isEmpty() && field(body, "content") && field(body, "postid"));
			} else if (path.equals("/myweb/xquploadimage.action")) {
				answer = body.length > 0 ? "{\"status\":\"0\",\"imageid\":\"" + (++lastImageId) + "\"}" : status(false);
			}
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String status(boolean ok) {
		return ok ? "{\"status\":\"0\"}" : "{\"status\":\"1\"}";
	}

	private static String token(String query) {
		for (String part : (query == null ? "" : query).split("&")) {
			if (part.startsWith("token=")) {
				return part.substring("token=".length());
			}
		}
		return "";
	}

	/** Whether the body is a JSON object with a non-empty string under name. */
	private static boolean field(byte[] body, String name) {
		try {
			return !new JSONObject(new String(body, StandardCharsets.UTF_8)).optString(name).isEmpty();
		} catch (JSONException e) {
			return false;
		}
	}
}

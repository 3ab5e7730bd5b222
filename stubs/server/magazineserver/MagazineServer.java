/*
 * A small working replacement of the magazine server, for the tests and the start command.
 * It answers the app's JSON calls on /mobileObjectFeed.action and serves the issue, cover, category
 * and ad files on /fileFeed.action. Every answer is computed from data/catalogue.json and the
 * files beside it: nothing is canned.
 */
package magazineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineServer {

	private static final String CATALOGUE = "catalogue.json";

	private final Path dataDir;
	// Kept across stop() and start(), as the real server's records outlive an outage.
	private final Set<String> devices = ConcurrentHashMap.newKeySet();

	private HttpServer server;
	private ExecutorService executor;
	private JSONObject catalogue;

	public MagazineServer(File dataDir) {
		this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
	}

	/** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started");
		}
		// Read on every start, so a broken catalogue fails here and not in the middle of a test.
		try {
			catalogue = new JSONObject(new String(Files.readAllBytes(dataDir.resolve(CATALOGUE)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad " + dataDir.resolve(CATALOGUE) + ": " + e.getMessage(), e);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/mobileObjectFeed.action", this::handleCall);
		s.createContext("/fileFeed.action", this::handleFile);
		// Daemon threads, so a run that forgets stop() can still end.
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "magazine-server");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.start();
		server = s;
		return s.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	/** The device ids that have made a firstTimeDeviceLogin call. */
	public Set<String> devices() {
		return Collections.unmodifiableSet(devices);
	}

	// ---- JSON calls ----

	private void handleCall(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestURI().getPath().equals("/mobileObjectFeed.action")) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject reply = new JSONObject();
			reply.put("clazz", "ServiceMessage");
			JSONObject bean;
			JSONObject call = null;
			try {
				call = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				// handled below: call stays null
			}
			if (call == null || !"ServiceMessage".equals(call.optString("clazz")) || call.optString("method").isEmpty()) {
				bean = error("Bad request", "The request is not a service message.");
			} else {
				reply.put("service", call.optString("service"));
				reply.put("method", call.optString("method"));
				reply.put("clientIdentifier", call.optString("clientIdentifier"));
				bean = answer(call.getString("method"), call.optJSONArray("parameters"));
			}
			reply.put("parameters", new JSONArray().put(bean));
			send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The reply bean for one call. */
	private JSONObject answer(String method, JSONArray params) throws JSONException {
		switch (method) {
		case "firstTimeDeviceLogin": {
			JSONObject login = param(params, "MoDeviceLogin");
			String udid = login == null ? "" : login.optString("deviceUdid");
			if (udid.isEmpty()) {
				return error("Bad request", "firstTimeDeviceLogin needs a MoDeviceLogin with a deviceUdid.");
			}
			devices.add(udid);
			return new JSONObject().put("clazz", "UserAck");
		}
		case "getUniversalAd":
			return bean(catalogue.getJSONObject("universalAd"), "MoUniversalAd");
		case "getAllMagazinesByDevice": {
			JSONArray list = new JSONArray();
			JSONArray mags = catalogue.getJSONArray("magazines");
			for (int i = 0; i < mags.length(); i++) {
				list.put(bean(mags.getJSONObject(i), "MoMagazine"));
			}
			return new JSONObject().put("clazz", "MoMagazineList").put("magazineList", list);
		}
		case "getMagazineCategoryList":
		case "getMagazineToc": {
			JSONObject p = param(params, "MoParam");
			String id = p == null ? "" : p.optString("refKey");
			JSONObject mag = magazine(id);
			if (mag == null) {
				return error("Unknown magazine", "There is no magazine with id \"" + id + "\".");
			}
			JSONArray cats = mag.getJSONArray("categories");
			JSONArray list = new JSONArray();
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.getJSONObject(i);
				if (method.equals("getMagazineCategoryList")) {
					list.put(bean(cat, "MoMagazineTocCategory"));
					continue;
				}
				// Every entry of every category: the app picks the category it shows itself.
				JSONArray toc = cat.getJSONArray("toc");
				for (int j = 0; j < toc.length(); j++) {
					list.put(bean(toc.getJSONObject(j), "MoMagazineToc")
							.put("tocCategoryId", cat.getString("categoryId"))
							.put("tocCategory", cat.getString("description")));
				}
			}
			return method.equals("getMagazineToc")
					? new JSONObject().put("clazz", "MoMagazineTocList").put("magazineTocList", list)
					: new JSONObject().put("clazz", "MoMagazineTocCategoryList").put("magazineCategoryList", list);
		}
		default:
			return error("Unknown method", "The server has no method \"" + method + "\".");
		}
	}

	private JSONObject magazine(String id) throws JSONException {
		JSONArray mags = catalogue.getJSONArray("magazines");
		for (int i = 0; i < mags.length(); i++) {
			if (mags.getJSONObject(i).getString("magazineId").equals(id)) {
				return mags.getJSONObject(i);
			}
		}
		return null;
	}

	/** The first parameter of the given clazz, or null. */
	private static JSONObject param(JSONArray params, String clazz) {
		for (int i = 0; params != null && i < params.length(); i++) {
			JSONObject p = params.optJSONObject(i);
			if (p != null && clazz.equals(p.optString("clazz"))) {
				return p;
			}
		}
		return null;
	}

	/** The catalogue object's text properties as a bean; nested lists stay in the catalogue. */
	private static JSONObject bean(JSONObject from, String clazz) throws JSONException {
		JSONObject b = new JSONObject();
		b.put("clazz", clazz);
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			if (from.get(k) instanceof String) {
				b.put(k, from.getString(k));
			}
		}
		return b;
	}

	private static JSONObject error(String title, String message) throws JSONException {
		return new JSONObject().put("clazz", "Error").put("title", title).put("message", message);
	}

	// ---- files ----

	private void handleFile(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String type = q.get("type");
			if (!ex.getRequestURI().getPath().equals("/fileFeed.action")
					|| !"magazineService".equals(q.get("service")) || !"viewFile".equals(q.get("action"))
					|| !("PDF".equals(type) || "JPG".equals(type)) || q.get("path") == null) {
				send(ex, 400, "text/plain", "bad file request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Path file = dataDir.resolve(q.get("path")).normalize();
			// Only files in a folder of the data dir: nothing outside it, and not the catalogue.
			if (!file.startsWith(dataDir) || file.getParent().equals(dataDir) || !Files.isRegularFile(file)) {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = file.getFileName().toString().toLowerCase();
			String contentType = name.endsWith(".pdf") ? "application/pdf"
					: name.endsWith(".png") ? "image/png" : "image/jpeg";
			send(ex, 200, contentType, Files.readAllBytes(file));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	// ---- plumbing ----

	/** A fixed-length reply, so Content-Length is sent (the app's download progress divides by it). */
	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}

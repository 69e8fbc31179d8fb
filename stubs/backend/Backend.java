// Stand-in backend (the app's own server can't be had): HTTPS server, routing, parameters and per-uid state; the endpoints are in the *Api.java files beside it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every host the app names on 127.0.0.1:443 (the host is ignored, the path picks the
 * endpoint). Arguments: the keystore (PKCS12, password changeit) and the data file.
 */
public class Backend {

	/** One endpoint: answers a request with a JSONObject or a JSONArray. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** One call: method, path and parameters from the query string and the form or JSON body. */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new LinkedHashMap<String, String>();

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String defaultValue) {
			String value = params.get(name);
			return value == null ? defaultValue : value;
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The state of the uid sent, made when the uid is new. */
		public JSONObject user() throws JSONException {
			return Backend.user(get("uid"));
		}
	}

	static final Map<String, Handler> routes = new HashMap<String, Handler>();
	static String dataPath = "stubs/backend/data.json";

	/** The data file as read at start (or at /stub/reset), changed only by the stub endpoints. */
	public static JSONObject data;
	/** Per-uid state: uid to the user's object. */
	public static JSONObject users;

	public static void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Reads the data file anew and forgets every user. */
	static void load() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
		users = new JSONObject();
	}

	/** The user of this uid, made (with its member number) when new. */
	public static JSONObject user(String uid) throws JSONException {
		if (uid == null) {
			uid = "";
		}
		JSONObject user = users.optJSONObject(uid);
		if (user == null) {
			user = new JSONObject();
			user.put("uid", uid);
			user.put("user_id", String.valueOf(data.getInt("first_user_id") + users.length()));
			users.put(uid, user);
		}
		return user;
	}

	/** The shop of the data file with this id, or null. */
	public static JSONObject shop(String id) throws JSONException {
		JSONArray shops = data.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getJSONObject(i).getString("id").equals(id)) {
				return shops.getJSONObject(i);
			}
		}
		return null;
	}

	/** An answer carrying only statusCode ("000" is OK) and an empty message. */
	public static JSONObject status(String statusCode) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("statusCode", statusCode);
		answer.put("message", "");
		return answer;
	}

	public static JSONObject ok() throws JSONException {
		return status("000");
	}

	/** An answer that is not JSON, or not 200: status code, content type and bytes. */
	public static class Raw {
		public int code;
		public String type;
		public byte[] body;

		public Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** Adds name=value pairs (URL-encoded, joined by &) to the parameters; the first value of a name wins. */
	static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	static void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		while (request.path.length() > 1 && request.path.endsWith("/")) {
			request.path = request.path.substring(0, request.path.length() - 1);
		}
		int code = 200;
		String body;
		Raw raw = null;
		try {
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JSONObject json = new JSONObject(text);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!request.params.containsKey(key)) {
						request.params.put(key, json.get(key).toString());
					}
				}
			} else {
				parseForm(text, request.params);
			}
			Handler handler = routes.get(request.path);
			if (handler == null) {
				code = 404;
				body = status("404").put("message", "no endpoint " + request.path).toString();
			} else {
				Object result = handler.handle(request);
				if (result instanceof Raw) {
					raw = (Raw) result;
					code = raw.code;
				}
				body = raw == null ? String.valueOf(result) : raw.type + ", " + raw.body.length + " bytes";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = "{\"statusCode\":\"500\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		System.out.println(request.method + " " + exchange.getRequestHeaders().getFirst("Host") + request.path
				+ " " + request.params + " -> " + code + " " + body);
		byte[] answer = raw == null ? body.getBytes(StandardCharsets.UTF_8) : raw.body;
		exchange.getResponseHeaders().set("Content-Type", raw == null ? "application/json; charset=utf-8" : raw.type);
		exchange.sendResponseHeaders(code, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		String keystorePath = args.length > 0 ? args[0] : "target/backend/keystore.p12";
		if (args.length > 1) {
			dataPath = args[1];
		}
		load();

		UserApi.register();
		ProfileApi.register();
		TopmenuApi.register();
		ShopApi.register();
		FavoriteApi.register();
		PushApi.register();
		AccountApi.register();
		ShopListApi.register();
		TalkApi.register();
		StampApi.register();
		PointApi.register();
		StampCardApi.register();
		ShopDetailApi.register();
		MovieApi.register();
		NewsApi.register();
		CalendarApi.register();
		TickerApi.register();
		ImageApi.register();
		StubApi.register();

		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keystorePath);
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		// No executor: calls are answered one at a time, so the state needs no locking.
		server.start();
		System.out.println("Backend listening on https://127.0.0.1:443 with " + routes.size() + " endpoints");
	}
}

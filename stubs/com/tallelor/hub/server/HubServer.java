package com.tallelor.hub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the maker's store server ("hub"), on loopback, over a data folder:
 * <ul>
 * <li>POST /login, form fields user and password: a session token as text; 403 when either is empty
 * (a sign-in stand-in: any non-empty pair is taken).</li>
 * <li>GET /purchases with header "Authorization: Bearer &lt;token&gt;": the folder's purchases.json;
 * 401 without a token this server gave.</li>
 * <li>GET /stores/&lt;store&gt;: the folder's store-&lt;store&gt;.json, the store's flags
 * {"newInfo":..,"newManual":..}; "{}" when there is none.</li>
 * <li>GET /files/&lt;name&gt;: the folder's file of that name (books, covers, tokens).</li>
 * </ul>
 * In the JSON, "{hub}" becomes the base URL the request came to, e.g. "http://localhost:8080/".
 */
public class HubServer {

	private final HttpServer server;
	private final File dir;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	private HubServer(int port, File dataDir) throws IOException {
		dir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	/** Starts serving dataDir on the loopback port (0: any free port). */
	public static HubServer start(int port, File dataDir) throws IOException {
		return new HubServer(port, dataDir);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json";
		byte[] body = null;
		int code = 200;
		if (path.equals("/login")) {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			if (form.get("user").isEmpty() || form.get("password").isEmpty()) {
				code = 403;
			} else {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				body = token.getBytes("UTF-8");
				type = "text/plain";
			}
		} else if (path.equals("/purchases")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) code = 401;
			else body = json(ex, new File(dir, "purchases.json"));
		} else if (path.startsWith("/stores/")) {
			File f = new File(dir, "store-" + path.substring(8) + ".json");
			body = f.isFile() && !path.contains("..") ? json(ex, f) : "{}".getBytes("UTF-8");
		} else if (path.startsWith("/files/") && !path.contains("..")
				&& new File(dir, path.substring(7)).isFile()) {
			String name = path.substring(7);
			body = Files.readAllBytes(new File(dir, name).toPath());
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
					: name.endsWith(".epub") ? "application/epub+zip"
					: name.endsWith(".acsm") ? "application/vnd.adobe.adept+xml" : "application/octet-stream";
		} else {
			code = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null || ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static byte[] json(HttpExchange ex, File f) throws IOException {
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		return new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("{hub}", base).getBytes("UTF-8");
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		m.put("user", "");
		m.put("password", "");
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}
}

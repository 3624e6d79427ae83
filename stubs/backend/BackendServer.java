// Stand-in for the app's backend server (the host in BonConstants.SERVER_HOSTS) and for the
// outside link-shortening service that BaseRO.shortenUrl calls. Plain JDK HTTP server on
// loopback: it answers every path the remote/*RO classes call, with the fields they send and
// read, by doing the work on its own in-memory store (Store), which starts from data.json. What a
// call writes is what later calls read back; the token handed out at login is the one checked.
// Uploaded files are kept and served back at files/{id}; img/{name} serves a generated picture
// for the seed data; s/{code} redirects a shortened link; page/* are the web pages share links
// open. Handlers are grouped by area in the *Area classes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

	/** One endpoint: answers a call with the reply fields (status and errorCode are added). */
	interface Handler {
		Map<String, Object> handle(Req r);
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private boolean verbose;

	private BackendServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		this.executor = Executors.newCachedThreadPool();
		new AccountArea(store).register(routes);
		new FriendsArea(store).register(routes);
		new StreamArea(store).register(routes);
		new InfoArea(store).register(routes);
		new MallArea(store).register(routes);
		new PriceArea(store).register(routes);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
	}

	/**
	 * Starts a stand-in on 127.0.0.1 (port 0 takes any free port) with a fresh store read from
	 * data.json: the class-path resource backend/data.json, else the file named by the system
	 * property gallelio.backend.data (default stubs/backend/data.json).
	 */
	public static BackendServer start(int port) throws IOException {
		Store store = load();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BackendServer server = new BackendServer(http, store);
		http.start();
		return server;
	}

	private static Store load() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("data.json");
		if (in == null) {
			in = new FileInputStream(new File(System.getProperty("gallelio.backend.data",
					"stubs/backend/data.json")));
		}
		try {
			return Store.load(in);
		} finally {
			in.close();
		}
	}

	/** Puts the store back to the state it starts in, so that each test starts from data.json. */
	public void reset() throws IOException {
		Store fresh = load();
		synchronized (store) {
			store.replaceWith(fresh);
			// as at start: these areas complete the data (friendships both ways, price series)
			new FriendsArea(store);
			new PriceArea(store);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The last verification code "sent by SMS" to mobile (user/identifyingCode), or null; a run
	 * prints it, a test reads it here.
	 */
	public String sentCode(String mobile) {
		synchronized (store) {
			return store.sentCodes.get(mobile);
		}
	}

	/**
	 * Publishes a release in appVersions, which news/getHomeData then offers to older apps
	 * (forced when focus is set), until withdrawVersion takes it back; a test publishes it here.
	 */
	public void publishVersion(int versionCode, String title, String desc, String url, boolean focus) {
		synchronized (store) {
			store.insert("appVersions", Area.rec("versionCode", versionCode, "title", title, "desc", desc, "url",
					url, "focus", focus, "time", System.currentTimeMillis()));
		}
	}

	public void withdrawVersion(int versionCode) {
		synchronized (store) {
			store.table("appVersions").removeIf(v -> Area.num(v.get("versionCode")) == versionCode);
		}
	}

	/** The texts uploaded by errorLogs/addLog (kind "log") or addErrorLog ("error"), oldest first. */
	public java.util.List<String> uploadedLogs(String kind) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		synchronized (store) {
			for (Map<String, Object> log : store.where("logs", "kind", kind)) {
				texts.add((String) log.get("text"));
			}
		}
		return texts;
	}

	/** Starts the stand-in on the port given (default 8080) and keeps it running. */
	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.verbose = true;
		System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "").replaceAll("/{2,}", "/");
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			if (path.startsWith("files/") || path.startsWith("img/") || path.startsWith("s/")) {
				serveStatic(ex, path, base);
				return;
			}
			Req r = new Req(ex.getRequestMethod(), path, base, store);
			for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
				r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
			parseForm(r.params, ex.getRequestURI().getRawQuery());
			readBody(ex, r);
			Handler handler = routes.get(path);
			Map<String, Object> reply;
			int code = 200;
			if (handler == null) {
				code = 404;
				reply = failure(404, "no such path");
			} else {
				try {
					synchronized (store) {
						reply = handler.handle(r);
					}
					Map<String, Object> full = new LinkedHashMap<String, Object>();
					full.put("status", 1);
					full.put("errorCode", 0);
					full.putAll(reply);
					reply = full;
				} catch (Req.Fail f) {
					reply = failure(f.code, f.getMessage());
				}
			}
			if (reply.get("_html") != null) {
				send(ex, 200, "text/html; charset=UTF-8",
						((String) reply.get("_html")).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (verbose) {
				System.out.println(r.method + " " + path + " " + r.params + " -> " + reply.get("errorCode"));
			}
			send(ex, code, "application/json; charset=UTF-8",
					Json.write(reply, base).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> failure(int code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", 0);
		reply.put("errorCode", code);
		reply.put("message", message);
		return reply;
	}

	private void serveStatic(HttpExchange ex, String path, String base) throws IOException {
		String rest = path.substring(path.indexOf('/') + 1);
		if (path.startsWith("s/")) {
			Map<String, Object> link;
			synchronized (store) {
				link = store.find("shortLinks", "code", rest);
			}
			if (link == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				ex.getResponseHeaders().set("Location", ((String) link.get("url")).replace("{base}", base));
				send(ex, 302, "text/plain", new byte[0]);
			}
		} else if (path.startsWith("files/")) {
			Object[] file;
			synchronized (store) {
				file = store.files.get(rest.split("[/.]")[0]);
			}
			if (file == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, contentType((String) file[0]), (byte[]) file[1]);
			}
		} else {
			// A plain square whose colour follows the name, so each seed picture differs.
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Color c = new Color(0x808080 | (rest.hashCode() & 0x7f7f7f));
			for (int x = 0; x < 96; x++) {
				for (int y = 0; y < 96; y++) {
					img.setRGB(x, y, c.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void parseForm(Map<String, String> into, String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				into.put(key, value);
			}
		}
	}

	/** Reads a form or multipart body into the parameters and the uploads ([name, bytes]). */
	private static void readBody(HttpExchange ex, Req r) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		byte[] body = buf.toByteArray();
		if (body.length == 0) {
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
			// ISO-8859-1 keeps one char per byte, so indexes found in the text are byte offsets.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int at = text.indexOf(boundary);
			while (at >= 0) {
				int start = at + boundary.length();
				if (text.startsWith("--", start)) {
					break;
				}
				int headEnd = text.indexOf("\r\n\r\n", start);
				int next = text.indexOf("\r\n" + boundary, headEnd);
				if (headEnd < 0 || next < 0) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (fileName != null) {
					r.uploads.add(new Object[] { fileName, content });
				} else if (name != null) {
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				at = next + 2;
			}
		} else {
			parseForm(r.params, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String head, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}

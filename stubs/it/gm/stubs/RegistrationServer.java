// Stand-in for the registration server (user check, password request, product registration) in tests:
// an HTTP server on 127.0.0.1 (port: system property hotmap.regserver.port, default 0 = a free port)
// that always refuses and keeps the last request's path and decoded query parameters.
package it.gm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistrationServer {

	private static HttpServer server;
	private static volatile String lastPath;
	private static volatile Map<String, String> lastParams = new LinkedHashMap<>();

	/** http://127.0.0.1:port + path + ?k=v&... with URL-encoded values (null as ""); starts the server. */
	public static String url(String path, String... keyValues) {
		StringBuilder sb = new StringBuilder("http://127.0.0.1:").append(port()).append(path);
		for (int i = 0; i < keyValues.length; i += 2) {
			String v = keyValues[i + 1] == null ? "" : keyValues[i + 1];
			sb.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
					.append(URLEncoder.encode(v, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public static synchronized int port() {
		if (server == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
						Integer.getInteger("hotmap.regserver.port", 0)), 0);
				s.createContext("/", RegistrationServer::handle);
				// the dispatcher thread takes the daemon flag of the thread that starts it
				Thread t = new Thread(s::start, "regserver-start");
				t.setDaemon(true);
				t.start();
				t.join();
				server = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("registration server: " + e, e);
			}
		}
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				String[] p = kv.split("=", 2);
				params.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
						p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		lastParams = params;
		lastPath = path;
		String answer = path.equals("/utente/check") ? "no_psw" : path.equals("/utente/password") ? "no_email"
				: path.equals("/prodotto/registra") ? "no" : null;
		byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Path of the last request (null when none since the last reset). */
	public static String lastPath() {
		return lastPath;
	}

	/** Decoded query parameter of the last request, null when absent. */
	public static String lastParam(String name) {
		return lastParams.get(name);
	}

	/** Forgets the last request (the server keeps running). */
	public static void reset() {
		lastPath = null;
		lastParams = new LinkedHashMap<>();
	}
}

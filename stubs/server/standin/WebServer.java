// Stand-in for the HTTPS web server the app asks (company directory, and the endpoints other
// parts register): HTTPS on 127.0.0.1 with the self-signed certificate of Tls; and for the outside
// web the app reaches over plain HTTP (the Wi-Fi hotspot probe), as a proxy on 127.0.0.1 that the
// JVM's http.proxyHost and http.proxyPort point at.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A small HTTPS router: handlers are registered by path; every request is logged. It holds a
 * company directory, searched at {@code /directory?q=text&offset=n&count=n}, answering one contact
 * a line: name, nickname, organization, work, mobile, home, fax, separated by tabs. A route
 * may ask for digest authentication (RFC 2617): a request without a valid answer gets 401 with
 * a challenge of a fresh nonce, which is good for one answer.
 */
public final class WebServer {

	/** Answers one request: status and body are sent by the handler. */
	public interface Handler {
		Response handle(Map<String, String> query, String body) throws IOException;
	}

	/** A status and a body. */
	public static final class Response {
		final int status;
		final String body;

		public Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/** The page the hotspot probe's host serves, which the app's check expects when nothing is in the way. */
	private static final String PROBE_PAGE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n"
			+ "       \"http://www.w3.org/TR/html4/loose.dtd\">\n<html>\n<head>\n<title>42</title>\n</head>\n"
			+ "<body>\n42\n</body>\n</html>\n\n";

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final List<String> log = new ArrayList<>();
	private final List<String[]> directory = new ArrayList<>();
	private final Set<String> nonces = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private volatile Response outside = new Response(200, PROBE_PAGE);

	public WebServer() throws IOException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
		route("/directory", (query, body) -> new Response(200, search(query)));
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Sets what the proxy answers for every outside URL; by default the probe page, as the open
	 * internet would. A captive portal answers with its login page or a 302.
	 */
	public void setOutsideAnswer(Response response) {
		outside = response;
	}

	/** Returns the port of the plain HTTP proxy. */
	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	/** Registers the handler of a path (and the paths below it). */
	public void route(String path, Handler handler) {
		route(path, null, handler);
	}

	/**
	 * Registers the handler of a path that answers only requests authenticated by digest with the
	 * password that passwords gives for the user (null for an unknown user); passwords null asks
	 * for none.
	 */
	public void route(String path, Function<String, String> passwords, Handler handler) {
		server.createContext(path, (HttpHandler) exchange -> answer(exchange, passwords, handler));
	}

	/** Adds a contact to the directory. */
	public synchronized void addDirectoryEntry(String name, String organization, String work, String mobile, String fax) {
		// Contacts added here always have an empty nickname and an empty home number.
		directory.add(new String[] { name, "", organization, work, mobile, "", fax });
	}

	public void start() {
		server.start();
		Thread thread = new Thread(this::serveProxy, "WebServer proxy");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Returns the base URL, https://127.0.0.1:port. */
	public String url() {
		return "https://127.0.0.1:" + getPort();
	}

	/** Returns the requests served so far, as "METHOD path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<>(log);
	}

	private synchronized String search(Map<String, String> query) {
		String text = query.getOrDefault("q", "").toLowerCase();
		int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
		int count = Integer.parseInt(query.getOrDefault("count", "20"));
		StringBuilder out = new StringBuilder();
		int found = 0;
		for (String[] entry : directory) {
			if (entry[0].toLowerCase().contains(text) && found++ >= offset && found <= offset + count) {
				out.append(String.join("\t", entry)).append('\n');
			}
		}
		return out.toString();
	}

	/** Returns whether the request answers a nonce of this server with the digest of the user's password. */
	private boolean authenticated(HttpExchange exchange, Function<String, String> passwords) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> a = Pbx.digestParams(authorization);
		synchronized (this) {
			if (!nonces.remove(a.get("nonce"))) {
				return false;
			}
		}
		String password = a.get("username") == null ? null : passwords.apply(a.get("username"));
		return password != null && Pbx.REALM.equals(a.get("realm"))
				&& exchange.getRequestURI().toString().equals(a.get("uri"))
				&& Pbx.digest(a, password, exchange.getRequestMethod()).equals(a.get("response"));
	}

	private synchronized String newNonce() {
		String nonce = String.format("%016x%016x", random.nextLong(), random.nextLong());
		nonces.add(nonce);
		return nonce;
	}

	/** Answers each request to the proxy, one connection at a time, with the outside answer; logs it as "METHOD url". */
	private void serveProxy() {
		while (!proxy.isClosed()) {
			try (Socket socket = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				String request = in.readLine();
				// Only the request line and the headers are read, so a request body is never read
				// and the answer goes out before it.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					// headers are not needed
				}
				synchronized (this) {
					log.add(request.substring(0, request.lastIndexOf(' ')));
				}
				// Every request gets this same answer, whatever its host, method or path, whereas
				// a real HTTP proxy forwards the request to the named host and relays that host's
				// reply.
				Response response = outside;
				byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
				OutputStream out = socket.getOutputStream();
				// The status line carries no reason phrase, and the connection is closed after
				// each answer instead of being kept open.
				out.write(("HTTP/1.1 " + response.status + " \r\nContent-Length: " + bytes.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(bytes);
			} catch (IOException | RuntimeException e) {
				// closed by stop(), or the client went away
			}
		}
	}

	private void answer(HttpExchange exchange, Function<String, String> passwords, Handler handler) throws IOException {
		String raw = exchange.getRequestURI().getRawQuery();
		synchronized (this) {
			log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		}
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Response response;
		if (passwords != null && !authenticated(exchange, passwords)) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + Pbx.REALM + "\", nonce=\"" + newNonce() + "\"");
			response = new Response(401, "");
		} else {
			try {
				response = handler.handle(query, body);
			} catch (IOException | RuntimeException e) {
				response = new Response(500, String.valueOf(e));
			}
		}
		byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

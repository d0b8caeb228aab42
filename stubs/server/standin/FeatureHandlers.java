// Stand-in for the HTTPS feature services the app calls: the feature file, the least-cost-routing
// table, DND on/off, the call-back request and the report of a changed SIM card, as routes of the
// stand-in web server.
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes: /features/U gives the feature file of user U; /amc/lcr?calling=N the LCR table of the
 * client with calling number N; /dnd?user=U&amp;pw=P&amp;state=on|off switches DND ("Enabled ##" /
 * "Disabled ##"); /client_contact.cgi?action=initiate_callback&amp;user=U&amp;pw=MD5&amp;target=T
 * asks for a call-back; /mts/changesim?newphonenum=N&amp;dir=D reports a new SIM number. The
 * feature file and the LCR table ask for the user's digest (RFC 2617), a wrong one gets 401 again;
 * wrong passwords in the query and unknown calling numbers get 403, unknown users' feature files 404.
 */
public final class FeatureHandlers {

	private final WebServer server;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> lcrTables = new HashMap<>();
	private final Map<String, Boolean> dnd = new HashMap<>();
	private final List<String> callbacks = new ArrayList<>();
	private final List<String> simNumbers = new ArrayList<>();

	/** Registers the feature services' routes on the web server. */
	public FeatureHandlers(WebServer server) {
		this.server = server;
		server.route("/amc/lcr", this::password, (query, body) -> lcrTable(query.getOrDefault("calling", "")));
		server.route("/dnd", (query, body) -> dnd(query));
		server.route("/client_contact.cgi", (query, body) -> callback(query));
		server.route("/mts/changesim", (query, body) -> changeSim(query.getOrDefault("newphonenum", "")));
	}

	/** Returns the password of the user, null for an unknown user. */
	private synchronized String password(String user) {
		return passwords.get(user);
	}

	/** Adds a user with the feature file served to it. */
	public synchronized void addUser(String user, String password, String featureFile) {
		passwords.put(user, password);
		server.route("/features/" + user, name -> user.equals(name) ? password : null,
				(query, body) -> new WebServer.Response(200, featureFile));
	}

	/** Sets the LCR table of the client with the calling number. */
	public synchronized void setLcrTable(String callingNumber, String table) {
		lcrTables.put(callingNumber, table);
	}

	/** @return the URL of the user's feature file */
	public String featureUrl(String user) {
		return server.url() + "/features/" + user;
	}

	/** @return the URL that switches the user's DND on or off */
	public String dndUrl(String user, String password, boolean on) {
		return server.url() + "/dnd?user=" + user + "&pw=" + password + "&state=" + (on ? "on" : "off");
	}

	/** @return whether DND of the user is on */
	public synchronized boolean isDndOn(String user) {
		return dnd.getOrDefault(user, false);
	}

	/** @return the call-backs asked for, as "user target" */
	public synchronized List<String> callbacks() {
		return new ArrayList<>(callbacks);
	}

	/** @return the SIM numbers reported */
	public synchronized List<String> simNumbers() {
		return new ArrayList<>(simNumbers);
	}

	private synchronized WebServer.Response lcrTable(String calling) {
		String table = lcrTables.get(calling);
		return table == null ? new WebServer.Response(403, "unknown calling number") : new WebServer.Response(200, table);
	}

	private synchronized WebServer.Response dnd(Map<String, String> query) {
		String user = query.getOrDefault("user", "");
		if (!passwords.containsKey(user) || !passwords.get(user).equals(query.get("pw"))) {
			return new WebServer.Response(403, "wrong credentials");
		}
		boolean on = "on".equals(query.get("state"));
		dnd.put(user, on);
		return new WebServer.Response(200, on ? "Enabled ##" : "Disabled ##");
	}

	private synchronized WebServer.Response callback(Map<String, String> query) {
		String user = query.getOrDefault("user", "");
		if (!"initiate_callback".equals(query.get("action")) || !passwords.containsKey(user)
				|| !md5Hex(passwords.get(user)).equals(query.get("pw"))) {
			return new WebServer.Response(403, "wrong credentials");
		}
		callbacks.add(user + " " + query.getOrDefault("target", ""));
		return new WebServer.Response(200, "callback initiated ##");
	}

	private synchronized WebServer.Response changeSim(String number) {
		if (number.isEmpty()) {
			return new WebServer.Response(200, "<message>no phone number</message> ##");
		}
		simNumbers.add(number);
		return new WebServer.Response(200, "<message>SIM changed successfully</message> ##");
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

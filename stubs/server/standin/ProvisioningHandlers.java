// Stand-in for the provisioning servers the app talks to: the OTA redirect server (account of a
// calling number, configuration URL, PIN check) and the configuration server, as routes of the
// stand-in web server.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Redirect server: /redirect/auth?number=N gives the account of a calling number ("" if unknown);
 * /redirect/url?account=A[&amp;pin=P] gives the configuration URL, or NOT-FOUND, NEED-PIN,
 * WRONG-PIN, and PIN-CLOSE after three wrong PINs. Configuration server: /config/A gives the
 * "Key=Value" lines of the account.
 */
public final class ProvisioningHandlers {
	private static final int MAX_WRONG_PINS = 3;

	private final WebServer server;
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, String> pins = new HashMap<>();
	private final Map<String, Integer> wrongPins = new HashMap<>();

	/** Registers the redirect server's routes on the web server. */
	public ProvisioningHandlers(WebServer server) {
		this.server = server;
		server.route("/redirect/auth", (query, body) ->
				new WebServer.Response(200, account(query.getOrDefault("number", ""))));
		server.route("/redirect/url", (query, body) -> new WebServer.Response(200, url(query)));
	}

	/** @return the base URL of the redirect server */
	public String redirectUrl() {
		return server.url() + "/redirect";
	}

	/** Adds an account for a calling number with its configuration; pin null means none is asked for. */
	public synchronized void addAccount(String number, String account, String pin, String config) {
		accounts.put(number, account);
		if (pin != null) {
			pins.put(account, pin);
		}
		server.route("/config/" + account, (query, body) -> new WebServer.Response(200, config));
	}

	private synchronized String account(String number) {
		return accounts.getOrDefault(number, "");
	}

	private synchronized String url(Map<String, String> query) {
		String account = query.getOrDefault("account", "");
		if (!accounts.containsValue(account)) {
			return "NOT-FOUND";
		}
		String pin = pins.get(account);
		if (pin != null && !pin.equals(query.get("pin"))) {
			if (!query.containsKey("pin")) {
				return "NEED-PIN";
			}
			int wrong = wrongPins.merge(account, 1, Integer::sum);
			return wrong >= MAX_WRONG_PINS ? "PIN-CLOSE" : "WRONG-PIN";
		}
		return server.url() + "/config/" + account;
	}
}

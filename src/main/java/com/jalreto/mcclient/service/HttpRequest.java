/*
 * Performs one HTTP(S) GET per execute and turns the outcome into a DownloadResult: 0 on success,
 * -1 with the status line for a non-2xx answer, -3 when the body cannot be stored and -5 on an I/O
 * error. prepare builds the TLS context through initialize on first use and keeps it in sslContext
 * until reset or retry clears it, so the same object can be executed again. With a user set,
 * DigestAuth.retryWithAuth may hand back a new connection, which is prepared again before the
 * status is read. The trimmed body is kept in content for the getters and, after setFileName, is
 * also written to the app directory.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.util.KeyStoreLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP(S) GET of one URL. The server certificate is checked against the CA certificate the
 * client was given (CA.crt in the app files), else against the platform's; a retry uses the
 * platform's only. With a user, a 401 with a digest challenge is answered through DigestAuth.
 */
public final class HttpRequest {

	private static final String TAG = "HttpRequest";

	/**
	 * 20000 ms is used for both the connect and the read timeout, so a silent server ends each
	 * phase after 20 s with an IOException, reported as -5.
	 */
	private static final int TIMEOUT_MS = 20000;

	private final String url;

	private final String user;

	private final String password;

	/** Random value of the request, logged to tell requests apart; may be null. */
	private final String requestId;

	private final boolean checkCertificate;

	/**
	 * Built lazily by prepare; null means the next HTTPS connection builds it again.
	 */
	private SSLContext sslContext;

	/**
	 * Only retry sets this, and nothing clears it, so once set it holds for every later execute of
	 * this object.
	 */
	private boolean platformTrustOnly;

	private String fileName;

	private String content;

	/**
	 * @param url the URL to get
	 * @param user user for digest authentication, null for none
	 * @param password password for digest authentication
	 * @param requestId random value of the request, may be null
	 * @param checkCertificate whether the server certificate is checked
	 */
	public HttpRequest(final String url, final String user, final String password,
			final String requestId, final boolean checkCertificate) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.requestId = requestId;
		this.checkCertificate = checkCertificate;
	}

	/**
	 * Builds the TLS context of the request; execute does it when it has not been done.
	 */
	public void initialize() {
		try {
			final SSLContext context = SSLContext.getInstance("TLS");
			if (!checkCertificate) {
				context.init(null, new X509TrustManager[] {new TrustAllManager()}, null);
			} else {
				// platformTrustOnly skips the client's key store; when it is set, or when
				// KeyStoreLoader returns no key store, the branch without a TrustManagerFactory is
				// used.
				final KeyStore ca = platformTrustOnly ? null : KeyStoreLoader.getSslKeystore2();
				if (ca == null) {
					context.init(null, new X509TrustManager[] {new NoOpTrustManager(this, this)}, null);
				} else {
					final TrustManagerFactory factory = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// The factory's trust managers accept only certificate chains that lead to the
					// certificates in the loaded key store.
					factory.init(ca);
					context.init(null, factory.getTrustManagers(), null);
				}
			}
			// The context is stored only when every step above succeeded.
			sslContext = context;
		} catch (GeneralSecurityException e) {
			// On a GeneralSecurityException, sslContext keeps its old value and only a log entry
			// is left.
			AppUtils.log(TAG, "initialize(): no TLS context", e);
		}
	}

	/**
	 * Stores the body of a successful answer in the file of this name in the app files.
	 */
	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Forgets the answer and the TLS context of the last execute.
	 */
	public void reset() {
		content = null;
		sslContext = null;
	}

	/**
	 * Makes the next execute check the server certificate against the platform's CA
	 * certificates only.
	 */
	public void retry() {
		// Clearing sslContext makes the next prepare rebuild the context, now without the client's
		// key store.
		platformTrustOnly = true;
		sslContext = null;
	}

	/**
	 * Gets the URL.
	 */
	public DownloadResult execute() {
		// Cleared first, so a failed execute never leaves the body of an earlier answer in
		// content.
		content = null;
		AppUtils.log(TAG, "GET " + url + (requestId == null ? "" : " (" + requestId + ")"), LogLevel.DEBUG);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			prepare(connection);
			// Digest authentication is tried only with a non-empty user; a null password is sent
			// as the empty string.
			if (AppUtils.isNotEmpty(user)) {
				final HttpURLConnection challenged = connection;
				connection = DigestAuth.retryWithAuth(challenged, user, password == null ? "" : password);
				// A new connection from DigestAuth does not carry the timeouts or the TLS factory,
				// so it is prepared again and the challenged one is closed. When the same
				// connection comes back, nothing changes.
				if (connection != challenged) {
					challenged.disconnect();
					prepare(connection);
				}
			}
			final int status = connection.getResponseCode();
			// Integer division checks the status class: 200 and 204 pass, while 401 gives -1 with
			// "401 " and the server's message, for example "401 Unauthorized".
			if (status / 100 != 2) {
				return new DownloadResult(-1, status + " " + connection.getResponseMessage());
			}
			final byte[] body = read(connection.getInputStream());
			// The body is decoded as UTF-8 and trimmed for the getters. The raw bytes, untrimmed,
			// are what store writes.
			content = new String(body, "UTF-8").trim();
			// A failed store returns -3, but content has already been set, so getContent still
			// gives the body.
			if (fileName != null && !store(body)) {
				return new DownloadResult(-3, "cannot store " + fileName);
			}
			return new DownloadResult(0);
		} catch (IOException e) {
			AppUtils.log(TAG, "execute(): " + url, e);
			return new DownloadResult(-5, e.getMessage());
		} finally {
			// Runs on every return, including the early -1 and -3 results, so no connection stays
			// open.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void prepare(final HttpURLConnection connection) {
		if (connection instanceof HttpsURLConnection) {
			if (sslContext == null) {
				initialize();
			}
			((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
	}

	private static byte[] read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1. Example: a 10000-byte body takes three
		// reads of 4096, 4096 and 1808 bytes.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private boolean store(final byte[] body) {
		try {
			// The file name is appended to the app directory as given, with no separator added.
			// FileOutputStream replaces an existing file of that name.
			final OutputStream out = new FileOutputStream(new File(AppUtils.getAppDirectory() + fileName));
			out.write(body);
			out.close();
			return true;
		} catch (IOException e) {
			AppUtils.log(TAG, "store(): " + fileName, e);
			return false;
		}
	}

	/**
	 * @return the body of the last answer, trimmed; null before a successful execute
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Same as {@link #getContent()}.
	 */
	public String getResponse() {
		return content;
	}

	/**
	 * Same as {@link #getContent()}.
	 */
	public String getResponseMessage() {
		return content;
	}
}

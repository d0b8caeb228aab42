/*
 * Builds a query URL from the configured directory URL, the search text and the selected page,
 * then reads the tab-separated answer line by line into Contacts. getPage and getFirstPage set the
 * offset and return the same object, so a page is fetched as getPage(20).search() and read through
 * getResults. The result list is cleared at the start of every search, so it is empty after a
 * failure.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Searches the company directory over HTTPS at the configured URL, one page at a time. The
 * server answers with one contact a line: name, nickname, organization, work, mobile and home
 * number, fax, separated by tabs.
 */
public final class ContactSearcher {

	private static final String TAG = "ContactSearcher";

	/** Contacts asked for with one page. */
	public static final int PAGE_SIZE = 20;

	private static final int TIMEOUT_MS = 10000;

	private final String query;

	/**
	 * Number of results to skip, sent as the offset parameter; getPage sets it and it stays until
	 * the next getPage.
	 */
	private int offset;

	/**
	 * getResults returns this same list object, so a later search changes a list a caller still
	 * holds.
	 */
	private final Vector<Contact> results = new Vector<Contact>();

	public ContactSearcher(final String query) {
		this.query = query;
	}

	/** Selects the first page of results. */
	public ContactSearcher getFirstPage() {
		return getPage(0);
	}

	/** Selects the page that starts after the given number of results. */
	public ContactSearcher getPage(final int offset) {
		this.offset = offset;
		return this;
	}

	/** Returns the contacts of the last page searched. */
	public Vector<Contact> getResults() {
		return results;
	}

	/**
	 * Asks the directory for the selected page.
	 *
	 * @return whether the directory answered; its contacts are then in getResults
	 */
	public boolean search() {
		results.clear();
		final String base = AppSettings.getCorporatePhonebookUrl();
		if (AppUtils.isEmpty(base)) {
			AppLog.logWarning(TAG, "no directory configured");
			return false;
		}
		HttpsURLConnection connection = null;
		try {
			// The parameters are joined with '?', or with '&' when the base already has a query.
			// The query "Ann Lee" at offset 20 gives q=Ann+Lee&offset=20&count=20.
			connection = (HttpsURLConnection) new URL(base + (base.indexOf('?') < 0 ? "?" : "&") + "q="
					+ URLEncoder.encode(query, "UTF-8") + "&offset=" + offset + "&count=" + PAGE_SIZE).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (!AppSettings.isCertificateCheckEnabled()) {
				trustAll(connection);
			}
			// Any status other than 200 is a failure, and no results are read.
			if (connection.getResponseCode() != 200) {
				AppLog.logWarning(TAG, "directory answered " + connection.getResponseCode());
				return false;
			}
			final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					// Blank lines are skipped. split with limit -1 keeps empty trailing fields, so
					// a line ending in tabs keeps its column positions.
					if (line.trim().length() > 0) {
						results.add(parse(line.split("\t", -1)));
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			AppUtils.log(TAG, "directory search failed", e);
			return false;
		} finally {
			// This runs on every path once the connection exists, including the return on a
			// non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Contact parse(final String[] fields) {
		// split always returns at least one element, so fields[0] exists. Other columns come
		// through field, which gives an empty string for columns a short line lacks.
		final Contact contact = new Contact(fields[0], field(fields, 1));
		contact.setOrganization(field(fields, 2));
		// fields[3] is read directly only after field showed that the column exists and is not
		// empty; the same holds for the numbers below.
		if (AppUtils.isNotEmpty(field(fields, 3))) {
			contact.addWorkNumber(fields[3]);
		}
		if (AppUtils.isNotEmpty(field(fields, 4))) {
			contact.addCellNumber(fields[4]);
		}
		if (AppUtils.isNotEmpty(field(fields, 5))) {
			contact.addHomeNumber(fields[5]);
		}
		// The fax numbers are kept in the list the card reads them from.
		if (AppUtils.isNotEmpty(field(fields, 6))) {
			contact.addFaxNumber(fields[6]);
		}
		return contact;
	}

	private static String field(final String[] fields, final int index) {
		return index < fields.length ? fields[index] : "";
	}

	/** The certificate check is off: every certificate and host name is accepted. */
	private static void trustAll(final HttpsURLConnection connection) throws IOException {
		try {
			final SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
				}

				@Override
				public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			connection.setSSLSocketFactory(tls.getSocketFactory());
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(final String host, final SSLSession session) {
					return true;
				}
			});
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}

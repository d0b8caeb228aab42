/*
 * Answers an HTTP Digest challenge. addDigestAuthorization reads the WWW-Authenticate header of a
 * connection that already has a response and parses its comma-separated key=value pairs. It then
 * derives an MD5 response from the credentials, the request method and the URL file, and opens a
 * fresh connection that carries the Authorization header. retryWithAuth is the entry point: it
 * does this only after a 401 and turns a failed attempt into AuthenticationException. toHex
 * renders each digest as lowercase hex, both for the hash chain and for the header.
 */
package com.jalreto.mcclient.service;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

/**
 *<br/> Utility Class To Enable Digest Authorization For Http Requests.
 */

public final class DigestAuth {

    private static final String HexDigits = "0123456789abcdef";

    /**
     * Writes two lowercase hex characters per byte, high nibble first; masking before shifting
     * keeps negative bytes in range, e.g. byte 0xA5 (-91) gives 0xA0 >> 4 = 10 → 'a', then 5 →
     * '5', so "a5".
     */
    private static String toHex(byte bytes[]) {
        StringBuilder stringbuilder = new StringBuilder(bytes.length * 2);
        int i = 0;
        while (i < bytes.length) {
            stringbuilder.append(HexDigits.charAt((bytes[i] & 0xf0) >> 4));
            stringbuilder.append(HexDigits.charAt((bytes[i] & 0xf) >> 0));
            i++;
        }
        return stringbuilder.toString();
    }

    /**
     * Returns null when the header is missing or is not a Digest challenge, and also when hashing,
     * encoding or opening the new connection fails; the passed connection is never modified.
     */
    public static HttpURLConnection addDigestAuthorization(HttpURLConnection connection,
                                                           String username, String password) {
        HttpURLConnection authorizedConnection = null;
        String pair[] = null;
        // The header is read from the passed connection, so that connection must already have been
        // answered, as retryWithAuth ensures by asking for the response code first.
        String header = connection.getHeaderField("WWW-Authenticate");
        if (header == null || !header.startsWith("Digest "))
            return null;
        // Drops the 7-character "Digest " prefix, e.g. `Digest realm="r", nonce="n"` becomes
        // `realm="r", nonce="n"`.
        String challenge = header.substring(7);
        HashMap map = Maps.newHashMap();
        // Quotes, tabs and spaces are trimmed from both key and value, so `realm="r"` yields key
        // realm and value r.
        CharMatcher trimChars = CharMatcher.anyOf("\"\t ");

        Iterable iterable = Splitter.on(',').omitEmptyStrings().trimResults().split(challenge);
        Splitter keyValueSplitter = Splitter.on('=').trimResults(trimChars).omitEmptyStrings();
        String entry;
        // The put sits in the loop's update clause, so it stores each entry's key and value right
        // after the body splits it; a later duplicate key overwrites an earlier one.
        for (Iterator iterator = iterable.iterator(); iterator
                .hasNext(); map.put(pair[0], pair[1])) {
            entry = (String) iterator.next();
            pair = Iterables.toArray(keyValueSplitter.split(entry), String.class);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Joiner colonJoiner = Joiner.on(':');
            md5.reset();
            // HA1 is the hex MD5 of username:realm:password, e.g. of "u:r:p" for user u, realm r
            // and password p.
            md5.update(colonJoiner.join(username, (String) map.get("realm"), password).getBytes("ISO-8859-1"));
            String ha1 = toHex(md5.digest());
            md5.reset();
            // HA2 hashes the request method and the URL's file part, which is the path plus any
            // query, e.g. "GET:/dir/x?a=1".
            md5.update(colonJoiner.join(connection.getRequestMethod(), connection
                    .getURL().getFile()).getBytes("ISO-8859-1"));
            String ha2 = toHex(md5.digest());
            md5.reset();
            // The response digest chains HA1, the server nonce and HA2, joined by colons.
            md5.update(colonJoiner.join(ha1, (String) map.get("nonce"), ha2).getBytes("ISO-8859-1"));
            String response = toHex(md5.digest());
            StringBuilder stringbuilder = new StringBuilder(128);
            stringbuilder.append("Digest ");
            stringbuilder.append("username=\"").append(username).append("\",");
            stringbuilder.append("realm=\"").append((String) map.get("realm")).append("\",");
            stringbuilder.append("nonce=\"").append((String) map.get("nonce")).append("\",");
            stringbuilder.append("uri=\"").append(connection.getURL().getFile())
                    .append("\",");
            stringbuilder.append("response=\"").append(response).append("\"");
            // A new connection to the same URL is needed because a connection that has already
            // been answered no longer accepts request headers.
            authorizedConnection = (HttpURLConnection) connection.getURL().openConnection();
            authorizedConnection.addRequestProperty("Authorization", stringbuilder.toString());
            return authorizedConnection;
        } catch (IOException ex) {
            return authorizedConnection;

        } catch (NoSuchAlgorithmException ex) {
            return authorizedConnection;
        }
    }

    @SuppressWarnings({"unused", "rawtypes"})
    private static HashMap parseChallenge(String challenge) {
        String pair[] = null;
        HashMap map = Maps.newHashMap();
        CharMatcher trimChars = CharMatcher.anyOf("\"\t ");
        String entry = null;

        Iterable iterable = Splitter.on(',').omitEmptyStrings().trimResults().split(challenge);
        Splitter keyValueSplitter = Splitter.on('=').trimResults(trimChars).omitEmptyStrings();
        for (Iterator iterator = iterable.iterator(); iterator
                .hasNext(); map.put(pair[0], pair[1])) {
            entry = (String) iterator.next();
            pair = Iterables.toArray(keyValueSplitter.split(entry), String.class);
        }

        return map;
    }

    /**
     * Sends the request by asking for the response code. On 401 it returns a new, unsent
     * connection that carries the Authorization header; on any other code it returns the passed
     * connection unchanged.
     */
    static HttpURLConnection retryWithAuth(HttpURLConnection connection, String username,
                                                   String password) throws IOException {
        if (connection.getResponseCode() == 401) {
            connection = addDigestAuthorization(connection, username, password);
            // A null here means the challenge was absent, was not Digest, or could not be
            // answered.
            if (connection == null)
                throw new AuthenticationException();
        }
        return connection;
    }
}

package com.jalreto.mcclient.service;

import com.a.a.b.dp;
import com.a.a.d.mm;
import com.a.a.d.sv;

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

    private static String toHex(byte bytes[]) {
        StringBuilder stringbuilder = new StringBuilder(bytes.length * 2);
        int i = 0;
        while (i < bytes.length) {
            stringbuilder.append("0123456789abcdef".charAt((bytes[i] & 0xf0) >> 4));
            stringbuilder.append("0123456789abcdef".charAt((bytes[i] & 0xf) >> 0));
            i++;
        }
        return stringbuilder.toString();
    }

    public static HttpURLConnection addDigestAuthorization(HttpURLConnection connection,
                                                           String username, String password) {
        HttpURLConnection authorizedConnection = null;
        String pair[] = null;
        String header = connection.getHeaderField("WWW-Authenticate");
        if (header == null || !header.startsWith("Digest "))
            return null;
        String challenge = header.substring(7);
        HashMap map = sv.c();
        com.a.a.b.m trimChars = com.a.a.b.m.a("\"\t ");

        Iterable iterable = dp.a(',').c().a().a(challenge);
        dp keyValueSplitter = dp.a('=').a(trimChars).b();
        String entry;
        for (Iterator iterator = iterable.iterator(); iterator
                .hasNext(); map.put(pair[0], pair[1])) {
            entry = (String) iterator.next();
            pair = (String[]) mm.a(keyValueSplitter.a(entry), java.lang.String.class);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            com.a.a.b.cc colonJoiner = com.a.a.b.cc.a(':');
            md5.reset();
            md5.update(colonJoiner.a(username, (String) map.get("realm"), password).getBytes("ISO-8859-1"));
            String ha1 = toHex(md5.digest());
            md5.reset();
            md5.update(colonJoiner.a(connection.getRequestMethod(), connection
                    .getURL().getFile()).getBytes("ISO-8859-1"));
            String ha2 = toHex(md5.digest());
            md5.reset();
            md5.update(colonJoiner.a(ha1, (String) map.get("nonce"), ha2).getBytes("ISO-8859-1"));
            String response = toHex(md5.digest());
            StringBuilder stringbuilder = new StringBuilder(128);
            stringbuilder.append("Digest ");
            stringbuilder.append("username=\"").append(username).append("\",");
            stringbuilder.append("realm=\"").append((String) map.get("realm")).append("\",");
            stringbuilder.append("nonce=\"").append((String) map.get("nonce")).append("\",");
            stringbuilder.append("uri=\"").append(connection.getURL().getFile())
                    .append("\",");
            stringbuilder.append("response=\"").append(response).append("\"");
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
        HashMap map = sv.c();
        com.a.a.b.m trimChars = com.a.a.b.m.a("\"\t ");
        String entry = null;

        Iterable iterable = dp.a(',').c().a().a(challenge);
        dp keyValueSplitter = dp.a('=').a(trimChars).b();
        for (Iterator iterator = iterable.iterator(); iterator
                .hasNext(); map.put(pair[0], pair[1])) {
            entry = (String) iterator.next();
            pair = (String[]) mm.a(keyValueSplitter.a(entry), java.lang.String.class);
        }

        return map;
    }

    static HttpURLConnection retryWithAuth(HttpURLConnection connection, String username,
                                                   String password) throws IOException {
        if (connection.getResponseCode() == 401) {
            connection = addDigestAuthorization(connection, username, password);
            if (connection == null)
                throw new AuthenticationException();
        }
        return connection;
    }
}

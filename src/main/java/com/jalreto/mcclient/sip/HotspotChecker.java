/*
 * Runs once on its own thread to decide whether the WLAN hides the internet behind a login page.
 * It fetches a fixed check URL and flags the network as protected if the connection ended at
 * another host, returned 302, or returned 200 with a body other than the expected page. The flag
 * is stored in the owner's protectedHotspot field and then passed to the listener. If opening the
 * connection or reading the status throws, the listener is not called and the field keeps whatever
 * value it was given so far.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Simple class to check for access restrictions by a WLAN hotspot.
 */
final class HotspotChecker extends Thread {

    HotspotChecker(HotspotAuthenticationChecker owner, HotspotCheckListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    final HotspotAuthenticationChecker owner;
    final HotspotCheckListener listener;

    @Override
    public final void run() {
        String emptyResponse = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n" +
        "       \"http://www.w3.org/TR/html4/loose.dtd\">\n" +
        "<html>\n" +
        "<head>\n" +
        "<title>42</title>\n" +
        "</head>\n" +
        "<body>\n" +
        "42\n" +
        "</body>\n" +
        "</html>\n\n";

        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            // Cleared first so that a result from an earlier check is not reported when this run
            // finds nothing.
            owner.protectedHotspot = false;

            URL url = new URL("http://answer.hotspot-check.example");

            /* establish connection, which may be redirected by a transparent proxy */
            connection = (HttpURLConnection) url.openConnection();
            /* get the response */
            stream = new BufferedInputStream(connection.getInputStream());
            // Redirects are followed here, so getURL reports the host finally reached, which is
            // compared below with the requested host.
            int responseCode = connection.getResponseCode();
            /* check hostname in target url vs. hostname from actual URL connected to */
            if(!url.getHost().equals(connection.getURL().getHost()) || responseCode == 302) {
                AppUtils.log("HotspotAuthenticationChecker", "Protected hotspot detected, response status code = " + responseCode, LogLevel.DEBUG);
                owner.protectedHotspot = true;
            }
            if (!owner.protectedHotspot && responseCode == 200) {
                /* also check content, though this only works reliably when status code is 200 */
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[512];
                    int read = 0;
                    while ((read = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // The body is decoded with the platform default charset. It must equal the
                    // expected page ignoring case, including its line breaks and trailing blank
                    // line.
                    String actualResponse = new String(out.toByteArray());
                    if (!emptyResponse.equalsIgnoreCase(actualResponse)) {
                        AppUtils.log("HotspotAuthenticationChecker", "Protected hotspot detected, response content not the expected one:\n" + actualResponse, LogLevel.DEBUG);
                        owner.protectedHotspot = true;
                    }
                } catch(Exception e) {
                    // A failure while reading the body leaves the flag false and still lets the
                    // listener be called.
                    AppUtils.log("HotspotAuthenticationChecker", "Exception while trying to analyze http response: ", e);
                }
            }

            listener.onHotspotCheckResult(owner.protectedHotspot);
        } catch (Exception ex) {
            AppUtils.log("HotspotAuthenticationChecker", "Exception when checking for protected WLAN hotspot: " + ex.toString(), LogLevel.ERROR);
        } finally {
                // The stream is closed before disconnecting; close errors are swallowed so
                // disconnect still runs.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                	// ignore
                }
	            if (connection != null) {
	            	connection.disconnect();
	            }
        }
    }
}

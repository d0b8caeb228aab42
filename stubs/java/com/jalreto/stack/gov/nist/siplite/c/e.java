// Stand-in for the SIP stack's response class (gov.nist siplite message Response), renamed; only
// its reason phrase table is used.
package com.jalreto.stack.gov.nist.siplite.c;

/**
 * SIP responses.
 */
public final class e {

	private static final int[] CODES = {100, 180, 181, 182, 183, 200, 202, 300, 301, 302, 305, 380,
			400, 401, 402, 403, 404, 405, 406, 407, 408, 410, 413, 414, 415, 416, 420, 421, 423, 480,
			481, 482, 483, 484, 485, 486, 487, 488, 489, 491, 493, 500, 501, 502, 503, 504, 505, 513,
			600, 603, 604, 606};

	private static final String[] PHRASES = {"Trying", "Ringing", "Call Is Being Forwarded",
			"Queued", "Session Progress", "OK", "Accepted", "Multiple Choices", "Moved Permanently",
			"Moved Temporarily", "Use Proxy", "Alternative Service", "Bad Request", "Unauthorized",
			"Payment Required", "Forbidden", "Not Found", "Method Not Allowed", "Not Acceptable",
			"Proxy Authentication Required", "Request Timeout", "Gone", "Request Entity Too Large",
			"Request-URI Too Long", "Unsupported Media Type", "Unsupported URI Scheme",
			"Bad Extension", "Extension Required", "Interval Too Brief",
			"Temporarily Unavailable", "Call/Transaction Does Not Exist", "Loop Detected",
			"Too Many Hops", "Address Incomplete", "Ambiguous", "Busy Here", "Request Terminated",
			"Not Acceptable Here", "Bad Event", "Request Pending", "Undecipherable",
			"Server Internal Error", "Not Implemented", "Bad Gateway", "Service Unavailable",
			"Server Time-out", "Version Not Supported", "Message Too Large", "Busy Everywhere",
			"Decline", "Does Not Exist Anywhere", "Not Acceptable"};

	private e() {
	}

	/** Returns the standard reason phrase of a status code, or "Unknown". */
	public static String a(int statusCode) {
		for (int i = 0; i < CODES.length; i++)
			if (CODES[i] == statusCode)
				return PHRASES[i];
		return "Unknown";
	}
}

// Stand-in for the SIP stack's name-value list (gov.nist core NameValueList), renamed.
package com.jalreto.stack.gov.nist.a;

import java.util.Vector;

/**
 * An ordered list of parameters, such as ";tag=1;lr". Names match without regard to case. A
 * parameter without a value has the value "".
 */
public class l {

	/** Each element is a String[] {name, value} */
	private final Vector pairs = new Vector();

	private String[] find(String name) {
		for (int i = 0; i < pairs.size(); i++) {
			String[] pair = (String[]) pairs.elementAt(i);
			if (pair[0].equalsIgnoreCase(name))
				return pair;
		}
		return null;
	}

	/** Removes the parameter. */
	public void d(String name) {
		pairs.removeElement(find(name));
	}

	/** Sets the parameter, adding it at the end when it is new. */
	public void a(String name, Object value) {
		String v = value == null ? "" : value.toString();
		String[] pair = find(name);
		if (pair != null)
			pair[1] = v;
		else
			pairs.addElement(new String[] {name, v});
	}

	/** Returns the value, or null when the parameter is absent. */
	public String e(String name) {
		String[] pair = find(name);
		return pair == null ? null : pair[1];
	}

	/** Returns the names in order. */
	public Vector b() {
		Vector names = new Vector();
		for (int i = 0; i < pairs.size(); i++)
			names.addElement(((String[]) pairs.elementAt(i))[0]);
		return names;
	}

	/** Returns the number of parameters. */
	public int d() {
		return pairs.size();
	}

	/**
	 * Adds the parameters of text such as "a=1;b;c=\"x;y\"", split at sep.
	 */
	public void parse(String text, char sep) throws m {
		int start = 0;
		while (start < text.length()) {
			int end = indexOf(text, sep, start);
			if (end < 0)
				end = text.length();
			String param = text.substring(start, end).trim();
			if (param.length() > 0) {
				int eq = param.indexOf('=');
				String name = (eq < 0 ? param : param.substring(0, eq)).trim();
				if (name.length() == 0)
					throw new m("Bad parameter: " + param);
				a(name, eq < 0 ? "" : param.substring(eq + 1).trim());
			}
			start = end + 1;
		}
	}

	/** Encodes the list as sep + "name=value" for each parameter. */
	public String encode(char sep) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < pairs.size(); i++) {
			String[] pair = (String[]) pairs.elementAt(i);
			buf.append(sep).append(pair[0]);
			if (pair[1].length() > 0)
				buf.append('=').append(pair[1]);
		}
		return buf.toString();
	}

	public String toString() {
		return encode(';');
	}

	/**
	 * Finds ch in text from the given index, skipping quoted strings and &lt;...&gt; parts.
	 * Returns -1 when it is absent.
	 */
	public static int indexOf(String text, char ch, int from) {
		boolean quoted = false;
		int angle = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '\\')
					i++;
				else if (c == '"')
					quoted = false;
			} else if (c == ch && angle == 0) {
				return i;
			} else if (c == '"') {
				quoted = true;
			} else if (c == '<') {
				angle++;
			} else if (c == '>' && angle > 0) {
				angle--;
			}
		}
		return -1;
	}
}

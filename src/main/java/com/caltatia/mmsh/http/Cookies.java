/*
 * Stores name/value pairs parsed from semicolon-separated cookie strings in a hash table and
 * writes them back in the same joined form.
 */
package com.caltatia.mmsh.http;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Cookies implements Serializable {

	private static final long serialVersionUID = -6296247210105106455L;
	private Hashtable<String, String> cookieContainer;

	public Cookies() {
		cookieContainer = new Hashtable<String, String>();
	}

	public void setCookie(String cookie) {
		if (cookieContainer == null)
			cookieContainer = new Hashtable<String, String>();
		// Pieces are not trimmed, so "a=1; b=2" stores the key " b" with its leading space.
		String[] spl = cookie.split(";");
		String[] pair = null;
		for (int i = 0; i < spl.length; i++) {
			// split drops trailing empty strings, so "a=" gives one piece and stores a with an
			// empty value; "a=b=c" keeps only b.
			pair = spl[i].split("=");
			if (pair.length == 1) {
				cookieContainer.put(pair[0], "");
			} else {
				// an empty value removes a cookie that is already stored
				if ("".equalsIgnoreCase(pair[1]) && cookieContainer.containsKey(pair[0]))
					cookieContainer.remove(pair[0]);
				else
					cookieContainer.put(pair[0], pair[1]);
			}
		}
	}

	public String toString() {
		if (cookieContainer == null)
			return null;
		String key = "";
		String str = "";
		StringBuilder str_b = new StringBuilder();
		for (Enumeration<String> keys = cookieContainer.keys(); keys.hasMoreElements();) {
			key = keys.nextElement();
			str = cookieContainer.get(key);
			if (str.equalsIgnoreCase(""))
				str_b.append(";" + key);
			else
				str_b.append(";" + key + "=" + str);
		}

		// Each pair is prefixed with ';' and the first character is then cut off, so {a=1, b=""}
		// gives "a=1;b" in hash order, and an empty table gives "".
		return str_b.length() == 0 ? "" : str_b.substring(1, str_b.length());
	}
}

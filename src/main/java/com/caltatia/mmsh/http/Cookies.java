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
		String[] spl = cookie.split(";");
		String[] _t = null;
		for (int i = 0; i < spl.length; i++) {
			_t = spl[i].split("=");
			if (_t.length == 1) {
				cookieContainer.put(_t[0], "");
			} else {
				// an empty value removes a cookie that is already stored
				if ("".equalsIgnoreCase(_t[1]) && cookieContainer.containsKey(_t[0]))
					cookieContainer.remove(_t[0]);
				else
					cookieContainer.put(_t[0], _t[1]);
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

		String result = str_b.length() == 0 ? "" : str_b.substring(1, str_b.length());
		return result;
	}
}

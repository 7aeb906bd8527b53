/*
 * Process-wide singleton map from url to response bytes. The getter and setter are synchronized on
 * the instance, so access from several threads is serialized, and a second put for the same url
 * replaces the first.
 */
package com.caltatia.mmsh.http;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpTask的GET结果缓存（内存中，按url保存）
 */
public class Cache {

	private static Cache instance;

	private final Map<String, byte[]> binaryCache = new HashMap<String, byte[]>();

	private Cache() {
	}

	public static synchronized Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	public synchronized byte[] getbinaryCache(String url) {
		return binaryCache.get(url);
	}

	public synchronized void setbinaryCache(String url, byte[] data) {
		binaryCache.put(url, data);
	}
}

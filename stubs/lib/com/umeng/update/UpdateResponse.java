/*
 * Stand-in for Umeng's app-update SDK UpdateResponse (com.umeng.update): a plain stand-in, the newer version found by
 * an update check.
 */
package com.umeng.update;

public class UpdateResponse {

	public final boolean hasUpdate;
	public final String version;

	UpdateResponse(String version) {
		this.hasUpdate = true;
		this.version = version;
	}
}

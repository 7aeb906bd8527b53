/*
 * Stand-in for Umeng's app-update SDK UpdateStatus (com.umeng.update): a plain stand-in, the answer codes of an
 * update check (the values of Umeng's SDK).
 */
package com.umeng.update;

public final class UpdateStatus {

	/** 有新版本 */
	public static final int Yes = 0;
	/** 没有新版本 */
	public static final int No = 1;

	private UpdateStatus() {
	}
}

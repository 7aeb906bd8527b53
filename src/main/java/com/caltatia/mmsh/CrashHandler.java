/*
 * Installs a process-wide handler for uncaught exceptions that logs the stack trace, lets the
 * previously installed default handler run, and then kills the process.
 */
package com.caltatia.mmsh;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常：记录堆栈后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
		// Captured before create() installs this instance, so whichever handler was installed
		// earlier still gets the exception.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static void create(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

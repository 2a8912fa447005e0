/*
 * Logs any exception that no thread catches, then hands it to whichever default handler was
 * installed before this one. The app calls getInstance(), then init(context), which installs the
 * single instance for the whole process. From then on uncaughtException logs the exception with
 * the package name and delegates.
 */
package com.minelin.cfb.exception;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常堆栈，再交给原来的处理器（系统的处理器会结束进程）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that two threads asking at once still get one instance, which the self check
	 * in init depends on.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设置为默认的未捕获异常处理器
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not record this handler as its own predecessor, or it would call
		// itself for ever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while logging must not stop the exception from reaching the previous handler
		// below.
		try {
			String pkg = mContext != null ? mContext.getPackageName() : "";
			Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " " + pkg, ex);
		} catch (Throwable t) {
			ex.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

}

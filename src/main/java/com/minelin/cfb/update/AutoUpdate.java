/*
 * Offers and installs app updates. checkUpdate compares the installed versionName with the
 * server's verCode through compareVersion and shows a dialog when the server is newer. Its update
 * button calls download, which fetches the package on a worker thread into the cache directory
 * under APK_FILE_NAME. The result is posted back to the main looper, where install starts the
 * system installer with ACTION_VIEW. ApkProvider serves the same file name, so the two must stay
 * in step.
 */
package com.minelin.cfb.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 版本检查与更新：提示新版本，下载安装包并打开系统安装界面
 */
public class AutoUpdate {

	private static final String TAG = AutoUpdate.class.getSimpleName();
	static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	static final String APK_FILE_NAME = "cfb_update.apk";

	/**
	 * Created lazily by the synchronized getInstance; it holds no other state.
	 */
	private static AutoUpdate instance;

	private AutoUpdate() {
	}

	public static synchronized AutoUpdate getInstance() {
		if (instance == null) {
			instance = new AutoUpdate();
		}
		return instance;
	}

	/**
	 * 应用的版本名称
	 * @param context
	 * @return versionName；读不到时返回""
	 */
	public String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 服务器版本较新时弹出更新对话框；ifUpdate为"1"时不能取消
	 * @param context 用于显示对话框的Activity
	 * @param version 服务器返回的版本信息
	 */
	public void checkUpdate(final Context context, final Version version) {
		if (context == null || version == null || TextUtils.isEmpty(version.getVerCode())) {
			return;
		}
		// Example: an unreadable local name gives "", which splits into [""]. Parsing "" fails,
		// "".compareTo("2") is negative, and so the dialog is offered.
		if (compareVersion(getVersionName(context), version.getVerCode()) >= 0) {
			return;
		}
		final boolean forced = "1".equals(version.getIfUpdate());
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("发现新版本");
			builder.setMessage("最新版本：" + version.getVerCode() + (forced ? "\n此版本需要更新后才能继续使用" : ""));
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The application context is passed because the download and install outlive
					// the dialog and its activity.
					download(context.getApplicationContext(), version);
				}
			});
			if (!forced) {
				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			builder.setCancelable(!forced);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dotted version strings part by part, numerically where both parts are numbers
	 * ("1.10" is newer than "1.9").
	 */
	public static int compareVersion(String local, String remote) {
		// Missing parts count as "0", so "2" equals "2.0". Example: for "1.9" against "1.10", 1
		// equals 1 and then 9 < 10, so the result is negative and the remote is newer. Parts that
		// are not numbers, such as "0a", fall back to String.compareTo.
		String[] a = local.split("\\.");
		String[] b = remote.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String pa = i < a.length ? a[i].trim() : "0";
			String pb = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(Long.parseLong(pa)).compareTo(Long.parseLong(pb));
			} catch (NumberFormatException e) {
				c = pa.compareTo(pb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private void download(final Context appContext, final Version version) {
		if (TextUtils.isEmpty(version.getUrl())) {
			Toast.makeText(appContext, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(appContext, "正在下载新版本", Toast.LENGTH_SHORT).show();
		// The handler is bound to the main looper so that the toast and startActivity after the
		// download run on the UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same name is used every time, so FileOutputStream overwrites the previous
				// package.
				final File apk = new File(appContext.getCacheDir(), APK_FILE_NAME);
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(version.getUrl()).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					// HttpURLConnection.getInputStream throws for HTTP error statuses, which
					// leaves ok false and ends in the failure toast.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					Log.w(TAG, "download " + version.getUrl() + " failed", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// A final copy, because the posted Runnable can only capture final locals.
				final boolean done = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							install(appContext, apk);
						} else {
							Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}, "update-download").start();
	}

	private void install(Context appContext, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer cannot read the app's cache dir by path: from API 24 it reads the package
		// through ApkProvider, before that the file is made readable for it.
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setDataAndType(ApkProvider.APK_URI, APK_MIME_TYPE);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// On older releases the installer reads the file by path, so the file is made readable
			// for all.
			apk.setReadable(true, false);
			intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
		}
		// NEW_TASK is required because the activity is started from an application context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

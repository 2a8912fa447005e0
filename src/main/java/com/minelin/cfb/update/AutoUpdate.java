package com.minelin.cfb.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 版本检查与更新：提示新版本，下载安装包并打开系统安装界面
 */
public class AutoUpdate {

	private static final String TAG = AutoUpdate.class.getSimpleName();
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String APK_FILE_NAME = "cfb_update.apk";

	private static AutoUpdate instance;

	private long downloadId = -1;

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
	private static int compareVersion(String local, String remote) {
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

	private void download(final Context appContext, Version version) {
		if (TextUtils.isEmpty(version.getUrl())) {
			Toast.makeText(appContext, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getUrl()));
			request.setTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()) + " "
					+ version.getVerCode());
			request.setMimeType(APK_MIME_TYPE);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The app's external files dir needs no storage permission.
			request.setDestinationInExternalFilesDir(appContext, null, APK_FILE_NAME);
			downloadId = dm.enqueue(request);

			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					if (id != downloadId) {
						return;
					}
					try {
						appContext.unregisterReceiver(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					install(appContext, dm, id);
				}
			};
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			if (Build.VERSION.SDK_INT >= 33) {
				appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				appContext.registerReceiver(receiver, filter);
			}
			Toast.makeText(appContext, "正在下载新版本", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void install(Context appContext, DownloadManager dm, long id) {
		// A content:// uri from DownloadManager, so no file:// uri leaves the app.
		Uri apk = dm.getUriForDownloadedFile(id);
		if (apk == null) {
			Log.w(TAG, "download " + id + " failed");
			Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apk, APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			appContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

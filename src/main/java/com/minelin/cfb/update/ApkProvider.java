/*
 * Content provider that serves a single file, the update package in the app's cache directory,
 * read-only under APK_URI. query, insert, delete and update return null or 0.
 */
package com.minelin.cfb.update;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * 把下载到缓存目录的安装包以content://地址只读地交给系统安装界面。
 * Not exported: the installer reads it through the read permission that AutoUpdate grants with
 * the install intent.
 */
public class ApkProvider extends ContentProvider {

	/**
	 * The only address openFile accepts. AutoUpdate puts it in the install intent on API 24 and
	 * above.
	 */
	static final Uri APK_URI = Uri.parse("content://com.minelin.cfb.update/" + AutoUpdate.APK_FILE_NAME);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return AutoUpdate.APK_MIME_TYPE;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Uri.equals compares the full string form, so any other path or an added query string
		// fails here.
		if (!APK_URI.equals(uri)) {
			throw new FileNotFoundException(uri.toString());
		}
		// Always opened read-only, whatever mode is asked for. A missing file makes open throw
		// FileNotFoundException.
		return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), AutoUpdate.APK_FILE_NAME),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

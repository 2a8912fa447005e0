/*
 * Helpers for the car and violation screens: formats the current time, turns a car cursor into
 * CarBean objects, decodes a Base64 image string into a Bitmap and parses numbers leniently. Each
 * helper catches its own failures and returns an empty list, null or 0 instead of throwing.
 */
package com.minelin.cfb.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.minelin.cfb.model.CarBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 车辆、违章查询用的工具方法
 */
public class ToolsUtil {

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// A new formatter on every call, because a shared SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 把THProvider.CONTENT_CAR的查询结果转为车辆列表，并关闭cursor
	 * @param cursor 可以为null（THData.selectCar出错时）
	 * @return 车辆列表，cursor为null时为空列表
	 */
	public static List<CarBean> getHCCar(Cursor cursor) {
		List<CarBean> list = new ArrayList<CarBean>();
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				// Column names differ from the bean names, as in THData. id is the row _id, which
				// THData.deleteCar takes.
				CarBean cb = new CarBean();
				cb.setId(string(cursor, "_id"));
				cb.setHplx(string(cursor, "hplx"));
				cb.setCphm(string(cursor, "cphm"));
				cb.setCjh(string(cursor, "cjh"));
				cb.setCllx(string(cursor, "cx"));
				cb.setJyyxq(string(cursor, "njyxq"));
				cb.setBxyxq(string(cursor, "bxyxq"));
				cb.setMobile(string(cursor, "zjdh"));
				cb.setWzzs(string(cursor, "wzzs"));
				cb.setFkje(string(cursor, "fkje"));
				cb.setKf(string(cursor, "kf"));
				cb.setDatetime(string(cursor, "changetime"));
				list.add(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in every case, so the caller must not use it afterwards.
			cursor.close();
		}
		// After a read error, the rows read before it are still returned.
		return list;
	}

	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column yields null instead of throwing, so cursors lacking some columns still
		// load.
		return index < 0 ? null : cursor.getString(index);
	}

	/**
	 * Base64字符串（验证码图片）转为Bitmap
	 * @return 无法解码时返回null
	 */
	public static Bitmap stringtoBitmap(String string) {
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		try {
			// A data-URI prefix such as "data:image/png;base64," is skipped.
			int comma = string.indexOf(',');
			// Applies only to text starting with "data:"; plain Base64 has no comma and is decoded
			// whole.
			if (string.startsWith("data:") && comma > 0) {
				string = string.substring(comma + 1);
			}
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			// Base64.decode throws on malformed text, which the catch turns into null;
			// decodeByteArray itself returns null for bytes that are not an image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 字符串转整数（违章罚款金额、扣分），小数取整数部分，无法转换时返回0
	 */
	public static int getStr2int(String string) {
		if (TextUtils.isEmpty(string)) {
			return 0;
		}
		try {
			// Integer parsing comes first; "12.8" fails it and the double fallback gives 12,
			// "3000000000" clamps to Integer.MAX_VALUE and "abc" gives 0.
			return Integer.parseInt(string.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(string.trim());
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

}

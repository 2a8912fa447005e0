/*
 * Starts an Activity of the given class from the given Activity, copying each map entry into the
 * Intent as a String extra before the start.
 */
package com.minelin.cfb.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 页面跳转工具
 */
public class IntentUtil {

	/**
	 * 打开目标页面，map中的每一项作为String extra传入
	 * @param activity
	 * @param target 目标页面
	 * @param map extra的键和值，可以为null
	 */
	public static void intentSysDefault(Activity activity, Class<?> target, Map<String, String> map) {
		Intent intent = new Intent(activity, target);
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Each key is put once, since map keys are unique, so the map's iteration order
				// does not affect the extras.
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		activity.startActivity(intent);
	}

}

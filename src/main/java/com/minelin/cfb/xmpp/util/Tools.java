/*
 * Static helpers for empty-string checks, short toasts and tolerant comparison of doubles.
 */
package com.minelin.cfb.xmpp.util;

import android.content.Context;
import android.widget.Toast;

public class Tools {
	
  /**
   * 空字符串
   */
	public static boolean isEmptyOrNull(String param)
	{
		// The literal text null also counts as empty, but whitespace such as a single space does
		// not.
		if (param == null || param.equals("") || param.equals("null"))
			return true;
		return false;
	}

	public static void Show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/** * 判断两个double是否相等 *
	 * 
	 * @param data1 * 数字1 
	 * @param data2 * 数字2 
	 */
	public static boolean DoubleEqual(double data1, double data2) { 
		boolean bool = false; 
		double fraction = (data1 - data2); // 能容忍的
		// Both bounds are exclusive: 1.0 against 1.0000005 differs by 5e-7, giving true, while
		// 0.000002 apart gives false, and NaN always gives false.
		if ((fraction > -0.000001) && (fraction < 0.000001)) { 
		     bool = true; }
		    return bool; 
	}
}

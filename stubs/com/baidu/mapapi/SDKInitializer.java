// Stand-in for the Baidu map SDK initialiser (a device), not the SDK.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map SDK's start-up call. The stand-in needs no set-up.
 */
public class SDKInitializer {

	/**
	 * Empty here, whereas the real call must set up the map engine before any MapView is created.
	 */
	public static void initialize(Context context) {
	}

}

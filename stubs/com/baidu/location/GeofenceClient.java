// Stand-in for the Baidu location SDK (a device), not the SDK.
package com.baidu.location;

import android.content.Context;

/**
 * Geofence client. The app only constructs it.
 */
public class GeofenceClient {

	public GeofenceClient(Context context) {
	}

}

// Stand-in for the Baidu location SDK (a device), not the SDK.
package com.baidu.location;

/**
 * Distance notification listener. The stand-in never calls it (the app never registers one).
 */
public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}

}

/*
 * Shows a short failure toast whenever a broadcast arrives while no usable network exists. The
 * static check queries the connectivity service fresh on each call, so other code can call it with
 * any context.
 */
package com.minelin.cfb.xmpp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.minelin.cfb.R;

/**
 * 网络监听
 */
public class NetworkReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent's contents are never read; every broadcast triggers a new check.
    boolean isOpen = checkNetwork(context);
    if (!isOpen) {
      Toast.makeText(context, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 检测网络
   *
   * @return true-有网，false-无网
   */
  public static boolean checkNetwork(Context mContext) {
    ConnectivityManager mConnectivityManager =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    // A null active network means the device is offline.
    if (mNetworkInfo != null) {
      // When a network exists, its availability flag decides the result.
      return mNetworkInfo.isAvailable();
    }
    return false;
  }
}

/*
 * Opens the conflict alert screen when a login-conflict broadcast arrives. Senders must use the
 * public action constant, because any other action is ignored.
 */
package com.minelin.cfb.xmpp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minelin.cfb.activity.AlertConflictActivity;

public class LoginConflictReceiver extends BroadcastReceiver {

  private static final String TAG = "LoginConflictReceiver";

  public static final String ACTION_LOGIN_CONFLICT = "com.minelin.cfb.xmpp.ACTION_LOGIN_CONFLICT";

  @Override
  public void onReceive(Context context, Intent intent) {
    // Failures while matching or launching are printed and swallowed, so the receiver never throws
    // back to the system.
    try {
      if (ACTION_LOGIN_CONFLICT.equals(intent.getAction())) {
        Log.w(TAG, "您已被迫下线");
        Intent it = new Intent(context, AlertConflictActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs the
        // new-task flag.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

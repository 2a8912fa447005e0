/*
 * Single abstract callback that receives a status value typed as Object.
 */
package com.minelin.cfb.callback;

public abstract class XmppCallback {
	public abstract void onStatusChanged(Object value);
}

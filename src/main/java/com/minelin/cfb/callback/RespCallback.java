/*
 * Only onFinished must be implemented, while onCancel and onError default to doing nothing.
 */
package com.minelin.cfb.callback;

public abstract class RespCallback {
	public abstract void onFinished(Object object);

	public void onCancel() {
	}

	public void onError() {

	}
}

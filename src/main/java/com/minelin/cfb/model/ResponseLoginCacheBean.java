/*
 * Empty class with no state; the Context constructor ignores its argument.
 */
package com.minelin.cfb.model;

import android.content.Context;

public class ResponseLoginCacheBean {

	
	public ResponseLoginCacheBean() {
	}
	public ResponseLoginCacheBean(Context context) {
	}

}

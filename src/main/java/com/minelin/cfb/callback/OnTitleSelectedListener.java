/*
 * Single-method callback that receives the title string of a chosen dropdown entry.
 */
package com.minelin.cfb.callback;

/**
 * 点击下拉条目监听器
 * 
 */
public interface OnTitleSelectedListener {
	public void onTitleSelected(String title);
}

/*
 * Callback pair that receives an object and a count on increase or decrease.
 */
package com.minelin.cfb.callback;

public interface CountChangedListener {
	/**
	 * 数量增加调用方法
	 */
	public void onCountPlus(Object object, int count);

	/**
	 * 数量减少调用方法
	 */
	public void onCountMinus(Object object, int count);
}

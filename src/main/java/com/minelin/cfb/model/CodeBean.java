/*
 * Serializable pair of strings, cooks and yzm, readable through getters only; nothing in this
 * class sets them.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class CodeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cooks;
	private String yzm;
	
	public CodeBean() {
	}
	public String getCooks() {
		return cooks;
	}
	public String getYzm() {
		return yzm;
	}

}

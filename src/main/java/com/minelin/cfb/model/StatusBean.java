package com.minelin.cfb.model;

import java.io.Serializable;

/**
 * Serializable wrapper for a single status string, readable only through its getter.
 */
public class StatusBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status;
	
	public StatusBean() {
	}
	public String getStatus() {
		return status;
	}

}

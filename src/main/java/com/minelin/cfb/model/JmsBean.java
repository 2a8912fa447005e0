/*
 * Serializable holder of a single type id string, readable through a getter only.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class JmsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String typeId;
	
	public JmsBean() {
	}
	public String getTypeId() {
		return typeId;
	}

}

/*
 * Serializable item made of title, content, datetime and id strings; it has getters only, so
 * nothing in this class ever sets the fields.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class CjwtBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String datetime;
	private String id;
	private String title;
	
	public CjwtBean() {
	}
	public String getContent() {
		return content;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}

}

/*
 * Serializable feedback record of content, shop id, status and user name, all strings. Every field
 * has a setter, but only content can be read back through a getter.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String shopId;
	private String status;
	private String username;
	
	public Feedback() {
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}

/*
 * Serializable delivery address record holding the address text, consignee name, phone and owning
 * user's id, each with a getter and setter. All fields start null, and no setter checks its value.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class OrderHistoryAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String consignee;
	private String phone;
	private String userId;
	
	public OrderHistoryAddress() {
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

package cn.com.honor.cy.bean;

import java.io.Serializable;

/**
 * Holds an address, a consignee and a phone string; the class defines only getters and a
 * no-argument constructor, so every field starts null.
 */
public class AddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String consignee;
	private String phone;
	
	public AddressBean() {
	}
	public String getAddress() {
		return address;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getPhone() {
		return phone;
	}

}

/*
 * Serializable shipping details: address, area, consignee and phone can be read and written, while
 * name1, name2 and name3 have setters but no getters, so they leave the object only through
 * serialization or reflection.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;

public class ShippingBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String area;
	private String consignee;
	private String phone;
	private String name1;
	private String name2;
	private String name3;
	
	public ShippingBean() {
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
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
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public void setName3(String name3) {
		this.name3 = name3;
	}

}

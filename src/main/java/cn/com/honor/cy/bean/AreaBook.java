/*
 * Holds one address-book entry: an id, a default flag, an addr, two area ids, four name strings
 * and a phone, all readable and writable, plus a member id that can be set but not read back.
 * Every setter stores its argument as given, with no trimming or validation.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class AreaBook implements Serializable {

	private static final long serialVersionUID = 1L;
	private String addr;
	private String areaId2;
	private String areaId3;
	private String id;
	/**
	 * Primitive boolean, so an entry built with the no-argument constructor starts as false rather
	 * than null.
	 */
	private boolean isDefault;
	private String name;
	private String name1;
	private String name2;
	private String name3;
	private String phone;
	private String memberId;
	
	public AreaBook() {
	}
	public String getAddr() {
		return addr;
	}
	public String getAreaId2() {
		return areaId2;
	}
	public String getAreaId3() {
		return areaId3;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Named getIsDefault rather than isDefault; JavaBeans introspection strips the "get" prefix
	 * and reports a property called isDefault.
	 */
	public boolean getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public String getName() {
		return name;
	}
	public String getName1() {
		return name1;
	}
	public String getName2() {
		return name2;
	}
	public String getName3() {
		return name3;
	}
	public String getPhone() {
		return phone;
	}
	/**
	 * No getter exists for memberId; Java serialization still writes the field along with the rest
	 * of the object.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setAreaId2(String areaId2) {
		this.areaId2 = areaId2;
	}
	public void setAreaId3(String areaId3) {
		this.areaId3 = areaId3;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setPhone(String phone) {
		this.phone = phone;
	}
}

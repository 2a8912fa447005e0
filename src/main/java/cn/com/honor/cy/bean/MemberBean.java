/*
 * Holds the old and new values for a mobile number and a password, plus a user id, a phone and
 * yzm. The new values and the user id have getters and setters. oldMobile, oldPassword, phone and
 * yzm have setters only.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String newMobile;
	/**
	 * Passwords are kept as plain Strings, and the setters store them exactly as passed.
	 */
	private String newPassword;
	private String userid;
	private String oldMobile;
	private String oldPassword;
	private String phone;
	private String yzm;
	
	public MemberBean() {
	}
	public String getNewMobile() {
		return newMobile;
	}
	public void setNewMobile(String newMobile) {
		this.newMobile = newMobile;
	}
	public String getNewPassword() {
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * This setter and the three below store values that this class never exposes through a getter.
	 */
	public void setOldMobile(String oldMobile) {
		this.oldMobile = oldMobile;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

}

/*
 * Holds twelve string fields. Flag, mobile, password, status and username can be read and written.
 * jf and userId can only be read, and areaId, clentType, code, member and yzm can only be set.
 * Each setter stores its argument unchanged, with no trimming or validation.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class MemberResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String flag;
	private String jf;
	private String mobile;
	/**
	 * The password is held as a plain String and returned as is by getPassword.
	 */
	private String password;
	private String status;
	/**
	 * No setter exists for userId, so this class never changes it after construction.
	 */
	private String userId;
	private String username;
	private String areaId;
	private String clentType;
	private String code;
	private String member;
	private String yzm;
	
	public MemberResult() {
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getJf() {
		return jf;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUserId() {
		return userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * This setter and the four below have no matching getters; the names, including clentType,
	 * stay exactly as written.
	 */
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public void setClentType(String clentType) {
		this.clentType = clentType;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

}

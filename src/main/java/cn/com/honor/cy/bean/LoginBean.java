/*
 * Holds a member string and a status string, both settable only, with no getters in the class.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String member;
	private String status;
	
	public LoginBean() {
	}
	public void setMember(String member) {
		this.member = member;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}

/*
 * Holds a mobile string and a type string, both settable only, with no getters.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class YzmBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mobile;
	private String type;
	
	public YzmBean() {
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setType(String type) {
		this.type = type;
	}

}

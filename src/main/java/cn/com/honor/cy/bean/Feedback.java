/*
 * Holds a status string and a type string; both can only be set, because the class has no getters.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status;
	private String type;
	
	public Feedback() {
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}

}

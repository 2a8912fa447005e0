/*
 * Holds one bs string with a getter and no setter, so the class never assigns it.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ResponseYzmBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bs;
	
	public ResponseYzmBean() {
	}
	public String getBs() {
		return bs;
	}

}

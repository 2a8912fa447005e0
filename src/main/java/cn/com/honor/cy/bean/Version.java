package cn.com.honor.cy.bean;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private String verCode;
	
	public Version() {
	}
	public String getVerCode() {
		return verCode;
	}

}

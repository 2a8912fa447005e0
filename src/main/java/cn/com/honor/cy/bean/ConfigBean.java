/*
 * Holds a single server address string, readable through its getter and never assigned inside this
 * class.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String serverAddr;
	
	public ConfigBean() {
	}
	public String getServerAddr() {
		return serverAddr;
	}

}

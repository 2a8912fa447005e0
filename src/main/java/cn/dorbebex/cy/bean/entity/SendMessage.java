/*
 * Serializable holder of two strings, type1 and type2, with getters only and no setters.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class SendMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type1;
	private String type2;
	
	public SendMessage() {
	}
	public String getType1() {
		return type1;
	}
	public String getType2() {
		return type2;
	}

}

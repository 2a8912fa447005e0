/*
 * Serializable class with no fields, so an instance carries nothing beyond its type.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class Productdetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Productdetail() {
	}

}

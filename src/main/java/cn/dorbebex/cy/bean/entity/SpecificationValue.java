/*
 * Serializable holder of a single name string, readable through its getter but never set here.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class SpecificationValue implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	
	public SpecificationValue() {
	}
	public String getName() {
		return name;
	}

}

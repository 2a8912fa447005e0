/*
 * Carries a class id and a name string, both readable through getters and never set inside this
 * class.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class BusiClassBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classId;
	private String name;
	
	public BusiClassBean() {
	}
	public String getClassId() {
		return classId;
	}
	public String getName() {
		return name;
	}

}

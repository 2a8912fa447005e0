/*
 * Holds six string fields, all readable only, with no setters, so nothing in the class assigns
 * them. Every value starts null, and a caller reading them should allow for that.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class WzxxBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cx;
	private String je;
	private String jf;
	private String wfdd;
	private String wfnr;
	private String wfsj;
	
	public WzxxBean() {
	}
	public String getCx() {
		return cx;
	}
	public String getJe() {
		return je;
	}
	public String getJf() {
		return jf;
	}
	public String getWfdd() {
		return wfdd;
	}
	public String getWfnr() {
		return wfnr;
	}
	public String getWfsj() {
		return wfsj;
	}

}

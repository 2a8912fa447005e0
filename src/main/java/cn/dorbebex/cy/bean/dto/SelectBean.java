/*
 * Serializable id and name pair with getters only; both stay null unless filled by deserialization
 * or reflection.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class SelectBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	
	public SelectBean() {
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}

/*
 * Serializable holder whose two fields, companyId and description, can only be written: there are
 * setters but no getters, so the values are read only through serialization or reflection.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class AdPosition implements Serializable {

	private static final long serialVersionUID = 1L;
	private String companyId;
	private String description;
	
	public AdPosition() {
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}

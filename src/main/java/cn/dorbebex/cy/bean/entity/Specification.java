/*
 * Serializable specification with a products string and a list of SpecificationValue entries; both
 * are read-only and null unless populated from outside.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Specification implements Serializable {

	private static final long serialVersionUID = 1L;
	private String products;
	private List<SpecificationValue> specificationValues;
	
	public Specification() {
	}
	public String getProducts() {
		return products;
	}
	public List<SpecificationValue> getSpecificationValues() {
		return specificationValues;
	}

}

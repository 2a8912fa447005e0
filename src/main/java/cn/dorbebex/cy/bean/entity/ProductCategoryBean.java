/*
 * Serializable product category row of string fields; classId and typeName can be read and
 * written, while grade, num and parent are read-only and stay null unless filled by
 * deserialization or reflection.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class ProductCategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classId;
	private String grade;
	private String num;
	private String parent;
	private String typeName;
	
	public ProductCategoryBean() {
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getGrade() {
		return grade;
	}
	public String getNum() {
		return num;
	}
	public String getParent() {
		return parent;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}

/*
 * Serializable category tree node with id and name; categroys nests child nodes of the same type
 * and is never initialised, so a node's children may be null.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Categroy implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Categroy> categroys;
	private String id;
	private String name;
	
	public Categroy() {
	}
	public List<Categroy> getCategroys() {
		return categroys;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}

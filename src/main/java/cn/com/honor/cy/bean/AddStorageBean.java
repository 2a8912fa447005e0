/*
 * Holds one product entry as a base id, a big image, a home name, a name, a price and a product
 * flag, plus two shapes of Specification data: a flat list and a list of lists. Every field has a
 * getter and none has a setter, so a new instance keeps all fields null until something outside
 * these methods fills them.
 */
package cn.com.honor.cy.bean;

import cn.dorbebex.cy.bean.entity.Specification;

import java.io.Serializable;
import java.util.List;

public class AddStorageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String baseId;
	private String bigimg;
	private String homeName;
	/**
	 * Two levels deep: each inner list is its own group of Specification entries, kept apart from
	 * the flat specifications list declared below.
	 */
	private List<List<Specification>> list;
	private String name;
	/**
	 * Boxed Double, so a missing price stays null rather than 0.0; unboxing a null from getPrice
	 * into a double throws NullPointerException.
	 */
	private Double price;
	private String productFlag;
	private List<Specification> specifications;
	
	public AddStorageBean() {
	}
	public String getBaseId() {
		return baseId;
	}
	public String getBigimg() {
		return bigimg;
	}
	public String getHomeName() {
		return homeName;
	}
	public List<List<Specification>> getList() {
		return list;
	}
	public String getName() {
		return name;
	}
	public Double getPrice() {
		return price;
	}
	public String getProductFlag() {
		return productFlag;
	}
	public List<Specification> getSpecifications() {
		return specifications;
	}

}

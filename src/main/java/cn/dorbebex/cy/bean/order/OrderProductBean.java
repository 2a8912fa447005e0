/*
 * Serializable pair of id and stock strings with getters only; stock is kept as text, not as a
 * number.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;

public class OrderProductBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String stock;
	
	public OrderProductBean() {
	}
	public String getId() {
		return id;
	}
	public String getStock() {
		return stock;
	}

}

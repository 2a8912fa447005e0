/*
 * Serializable order line, held in lists by Order and RespPriceCheckingBuy; price and quantity are
 * Strings, so any arithmetic on them needs parsing first.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * full_name and thumbnail can only be read, and name can only be written, so this class never
	 * returns name.
	 */
	private String full_name;
	private String price;
	private String product;
	private String quantity;
	private String thumbnail;
	private String name;
	
	public OrderItem() {
	}
	public String getFull_name() {
		return full_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setName(String name) {
		this.name = name;
	}

}

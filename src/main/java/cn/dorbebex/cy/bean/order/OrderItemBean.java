/*
 * Serializable order line with fullName, imageAddress, a BigDecimal price and an Integer quantity;
 * unlike OrderItem, the amounts are typed rather than Strings.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fullName;
	private String imageAddress;
	private BigDecimal price;
	private Integer quantity;
	/**
	 * product can only be written, with a setter and no getter. Like quantity it is a boxed
	 * Integer, so either one may be null.
	 */
	private Integer product;
	
	public OrderItemBean() {
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getImageAddress() {
		return imageAddress;
	}
	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public void setProduct(Integer product) {
		this.product = product;
	}

}

/*
 * Holds a goods line: item id, full name, image, price and product, all readable only, plus
 * settable companyId and ex_order_id.
 */
package cn.com.honor.cy.bean.dto;

import java.io.Serializable;

public class CommentGoods implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ex_order_item;
	private String full_name;
	private String min_image;
	/**
	 * The price is a String here, unlike the Double price in ProductBean, so callers parse it
	 * themselves.
	 */
	private String price;
	private String product;
	private String companyId;
	private String ex_order_id;
	
	public CommentGoods() {
	}
	public String getEx_order_item() {
		return ex_order_item;
	}
	public String getFull_name() {
		return full_name;
	}
	public String getMin_image() {
		return min_image;
	}
	public String getPrice() {
		return price;
	}
	public String getProduct() {
		return product;
	}
	/**
	 * This setter and the next have no getters in this class.
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public void setEx_order_id(String ex_order_id) {
		this.ex_order_id = ex_order_id;
	}

}

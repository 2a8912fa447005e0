/*
 * Holds a product's company, name, image, cost, stock and sales as strings, its price as a Double,
 * a selection flag and two separate identifiers. productId can be read and written, while id can
 * only be set. companyName, cost, full_name, image, sales, stock and pOrS can only be read.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String companyId;
	private String companyName;
	private String cost;
	private String full_name;
	private String image;
	private String mobile;
	private String name;
	/**
	 * num is a String even though it looks like a count, so any text is accepted and callers parse
	 * it.
	 */
	private String num;
	/**
	 * Boxed Double, so price may be null; unboxing without a check throws NullPointerException.
	 */
	private Double price;
	private String productId;
	private String sales;
	private String stock;
	private String pOrS;
	/**
	 * Primitive boolean defaulting to false; isSelectForProduct exposes it as the property
	 * selectForProduct.
	 */
	private boolean selectForProduct;
	private String id;
	
	public ProductBean() {
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getCost() {
		return cost;
	}
	public String getFull_name() {
		return full_name;
	}
	public String getImage() {
		return image;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getSales() {
		return sales;
	}
	public String getStock() {
		return stock;
	}
	/**
	 * getpOrS keeps the lowercase p, so introspection reports the property pOrS, matching the
	 * field.
	 */
	public String getpOrS() {
		return pOrS;
	}
	public boolean isSelectForProduct() {
		return selectForProduct;
	}
	public void setSelectForProduct(boolean selectForProduct) {
		this.selectForProduct = selectForProduct;
	}
	/**
	 * id is separate from productId and has no getter.
	 */
	public void setId(String id) {
		this.id = id;
	}

}

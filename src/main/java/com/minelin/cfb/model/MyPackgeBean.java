/*
 * One cart row as built by MasterDBService.queryListProductBean: product id, name, unit price and
 * count, plus the shop the row belongs to and that shop's stored fees and running total.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class MyPackgeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Id the row is grouped under: the shop's own id when one was given at insertion, otherwise
	 * the product's company id.
	 */
	private String companyId;
	private String name;
	/**
	 * Filled from the cart's num column, which insertion keeps at 1 or more; rows whose count
	 * drops to 0 or below are deleted rather than kept.
	 */
	private int porductCount;
	private double price;
	private String productId;
	/**
	 * Copied from MerchantBean.getAffe() at insertion; null when no shop was given.
	 */
	private String shopAffe;
	/**
	 * Delivery fee stored at insertion: getDeliveryFee(), or getDffe() when that is null.
	 */
	private String shopDffe;
	private String shopName;
	/**
	 * Not this row's subtotal: every row of a shop gets the same sum of price times count over all
	 * of that shop's rows, e.g. 2 at 3.5 plus 1 at 4 gives "11.0".
	 */
	private String totalPrice;
	
	public MyPackgeBean() {
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPorductCount() {
		return porductCount;
	}
	public void setPorductCount(int porductCount) {
		this.porductCount = porductCount;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getShopAffe() {
		return shopAffe;
	}
	public void setShopAffe(String shopAffe) {
		this.shopAffe = shopAffe;
	}
	public String getShopDffe() {
		return shopDffe;
	}
	public void setShopDffe(String shopDffe) {
		this.shopDffe = shopDffe;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

}

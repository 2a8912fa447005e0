/*
 * Serializable cart group for one shop, holding its ProductBean list with the shop's id and name,
 * affe and mobile strings, and a selection flag.
 */
package cn.dorbebex.cy.bean.entity;

import cn.com.honor.cy.bean.ProductBean;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartResult implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * affe and mobile have getters only; products, shopId, shopName and select can be read and
	 * written.
	 */
	private String affe;
	private String mobile;
	private List<ProductBean> products;
	private String shopId;
	private String shopName;
	/**
	 * select is a primitive boolean, so it starts false and is never null; its getter uses the isX
	 * form for boolean properties.
	 */
	private boolean select;
	
	public ShoppingCartResult() {
	}
	public String getAffe() {
		return affe;
	}
	public String getMobile() {
		return mobile;
	}
	public List<ProductBean> getProducts() {
		return products;
	}
	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

}

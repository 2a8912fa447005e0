/*
 * Holds a shop id and a shop name, both readable and writable, plus a user id that can only be
 * set.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ShopBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String shopId;
	private String shopName;
	private String userId;
	
	public ShopBean() {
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
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

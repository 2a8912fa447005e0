/*
 * Serializable request with num, productId, shopId and userId, all of which can only be written;
 * num is a boxed Integer, so an unset num stays null rather than 0.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class ShoppingCartParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer num;
	private String productId;
	private String shopId;
	private String userId;
	
	public ShoppingCartParam() {
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

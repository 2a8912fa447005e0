/*
 * Serializable carrier for one shopId string, which can only be written: it has a setter and no
 * getter.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class ShopDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String shopId;
	
	public ShopDto() {
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

}

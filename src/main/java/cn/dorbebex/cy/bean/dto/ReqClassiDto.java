/*
 * Serializable holder for level and shopId strings; both have setters and no getters, so only
 * serialization or reflection reads them.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class ReqClassiDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String level;
	private String shopId;
	
	public ReqClassiDto() {
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

}

/*
 * Holds one commodity id string, settable but with no getter, starting null.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ReqProductdetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String commodityId;
	
	public ReqProductdetail() {
	}
	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

}

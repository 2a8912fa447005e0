/*
 * Serializable request holding a userId and a list of productIds; both can only be written, and
 * the list reference is stored as given, not copied.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class RemoveProductParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> productIds;
	private String userId;
	
	public RemoveProductParam() {
	}
	public void setProductIds(List<String> productIds) {
		this.productIds = productIds;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

/*
 * Serializable carrier for one orderNo string, which can be set but never read back through this
 * class.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class RefundDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String orderNo;
	
	public RefundDto() {
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

}

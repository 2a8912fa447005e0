/*
 * Serializable payment record: amountPaid is a BigDecimal that can be read and written, while
 * orderId and orderSn can only be set and have no getters.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPaymentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private BigDecimal amountPaid;
	private Integer orderId;
	private String orderSn;
	
	public OrderPaymentBean() {
	}
	public BigDecimal getAmountPaid() {
		return amountPaid;
	}
	public void setAmountPaid(BigDecimal amountPaid) {
		this.amountPaid = amountPaid;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

}

/*
 * Serializable set of OrderManagerBean orders sharing one ShippingBean, plus a read-only
 * totalAamount string; the list and shipping references are stored as given, not copied.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;
import java.util.List;

public class OrderSetBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<OrderManagerBean> orderList;
	private ShippingBean shipping;
	private String totalAamount;
	
	public OrderSetBean() {
	}
	public List<OrderManagerBean> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderManagerBean> orderList) {
		this.orderList = orderList;
	}
	public ShippingBean getShipping() {
		return shipping;
	}
	public void setShipping(ShippingBean shipping) {
		this.shipping = shipping;
	}
	public String getTotalAamount() {
		return totalAamount;
	}

}

/*
 * Adds delivery fee, service area, shipment, shipping time and total strings to the inherited shop
 * fields. Only deliveryFee can be set here. The inherited fields stay private to CompanyBean, so
 * this class reaches them through the parent's accessors alone.
 */
package cn.dorbebex.cy.bean.dto;

import cn.com.honor.cy.bean.CompanyBean;

/**
 * A shop as the newer API sends it: the fields of CompanyBean plus these.
 */
public class MerchantBean extends CompanyBean {

	/**
	 * This class has its own serialVersionUID, separate from the one CompanyBean declares.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * deliveryFee and shippingTime are separate from the parent's dffe and deliverytime fields;
	 * setting one leaves the other untouched.
	 */
	private String deliveryFee;
	private String serviceArea;
	private String shipment;
	private String shippingTime;
	private String total;
	
	public MerchantBean() {
	}
	public String getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public String getServiceArea() {
		return serviceArea;
	}
	public String getShipment() {
		return shipment;
	}
	public String getShippingTime() {
		return shippingTime;
	}
	public String getTotal() {
		return total;
	}

}

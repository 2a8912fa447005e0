/*
 * Serializable order with typed totals (a BigDecimal totalAmount and Integer counts), a list of
 * OrderItemBean lines and a ShippingBean. OrderSetBean groups several of these, and each one can
 * also carry its own shipping. The accessors only store and return values, with no checks or
 * copies.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderManagerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * businessId and id are primitive ints, so an absent value reads as 0, whereas companyId,
	 * distribution, productCount and memberId are Integers and read as null.
	 */
	private int businessId;
	private String comment;
	private Integer companyId;
	private String companyName;
	private String createDate;
	private Integer distribution;
	private int id;
	/**
	 * setOrderItemList keeps the caller's list reference, and getOrderItemList returns that same
	 * object, so an edit made through either one is shared.
	 */
	private List<OrderItemBean> orderItemList;
	private String orderSn;
	private String orderStatus;
	private Integer productCount;
	private String shipment;
	private ShippingBean shipping;
	/**
	 * BigDecimal equals also compares scale, so 5.0 and 5.00 differ; use compareTo to test amounts
	 * for equality.
	 */
	private BigDecimal totalAmount;
	private String verificationCode;
	/**
	 * memberId, orderType and paymentMethod can only be written; comment, createDate,
	 * distribution, orderSn, shipment, shipping and verificationCode have getters only.
	 */
	private Integer memberId;
	private String orderType;
	private String paymentMethod;
	
	public OrderManagerBean() {
	}
	public int getBusinessId() {
		return businessId;
	}
	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}
	public String getComment() {
		return comment;
	}
	public Integer getCompanyId() {
		return companyId;
	}
	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public Integer getDistribution() {
		return distribution;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<OrderItemBean> getOrderItemList() {
		return orderItemList;
	}
	public void setOrderItemList(List<OrderItemBean> orderItemList) {
		this.orderItemList = orderItemList;
	}
	public String getOrderSn() {
		return orderSn;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public Integer getProductCount() {
		return productCount;
	}
	public void setProductCount(Integer productCount) {
		this.productCount = productCount;
	}
	public String getShipment() {
		return shipment;
	}
	public ShippingBean getShipping() {
		return shipping;
	}
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getVerificationCode() {
		return verificationCode;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

}

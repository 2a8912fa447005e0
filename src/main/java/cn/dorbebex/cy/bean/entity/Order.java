/*
 * Serializable order record that sits between OrderParent, whose list holds Order objects, and
 * OrderItem, which fills this class's own list. Every scalar value, amounts and counts included,
 * is a String, so callers must parse and format it themselves. The accessors only store and return
 * values, with no validation, copying or defaults.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String company_id;
	private String companyname;
	private String consignee;
	/**
	 * cpphone, create_date, distribution, freight, longistics_num, needRew, payment_status,
	 * product_count, refund_status, shipping_method_name, shipping_status, sn, verification_code
	 * and viplogistics_id have getters only, so they stay null unless filled by deserialization or
	 * reflection.
	 */
	private String cpphone;
	private String create_date;
	private String distribution;
	private String freight;
	private String id;
	/**
	 * setList stores the caller's list itself and getList returns that same reference, so a change
	 * made through either side is shared.
	 */
	private List<OrderItem> list;
	private String longistics_num;
	private String needRew;
	private String order_parent_id;
	private String order_status;
	private String payment_status;
	private String phone;
	private String product_count;
	private String refund_status;
	private String shipping_method_name;
	private String shipping_status;
	private String sn;
	/**
	 * This is a String like the other amounts: nothing is checked on set, so "12.50" and
	 * non-numeric text are stored alike.
	 */
	private String total_amount;
	private String verification_code;
	private String viplogistics_id;
	/**
	 * area, area_name, member and psflag can only be written: they have setters but no getters, so
	 * their values leave the object only through serialization or reflection.
	 */
	private String area;
	private String area_name;
	private String member;
	private String psflag;
	
	public Order() {
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getCpphone() {
		return cpphone;
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getDistribution() {
		return distribution;
	}
	public String getFreight() {
		return freight;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<OrderItem> getList() {
		return list;
	}
	public void setList(List<OrderItem> list) {
		this.list = list;
	}
	public String getLongistics_num() {
		return longistics_num;
	}
	public String getNeedRew() {
		return needRew;
	}
	public String getOrder_parent_id() {
		return order_parent_id;
	}
	public void setOrder_parent_id(String order_parent_id) {
		this.order_parent_id = order_parent_id;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public String getPayment_status() {
		return payment_status;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProduct_count() {
		return product_count;
	}
	public String getRefund_status() {
		return refund_status;
	}
	public String getShipping_method_name() {
		return shipping_method_name;
	}
	public String getShipping_status() {
		return shipping_status;
	}
	public String getSn() {
		return sn;
	}
	public String getTotal_amount() {
		return total_amount;
	}
	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}
	public String getVerification_code() {
		return verification_code;
	}
	public String getViplogistics_id() {
		return viplogistics_id;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public void setPsflag(String psflag) {
		this.psflag = psflag;
	}

}

/*
 * Serializable reservation record that mixes types. id, product_id and member_id are boxed Longs
 * that may be null, numPrice is a BigDecimal, and the rest are Strings, including shopDate and
 * shopTime, which are stored without parsing.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReservationRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String comments;
	private String companyName;
	private Long id;
	private String msg;
	/**
	 * BigDecimal keeps the stored scale, so 10.0 and 10.00 are unequal under equals; use compareTo
	 * when comparing amounts.
	 */
	private BigDecimal numPrice;
	private String productName;
	private Long product_id;
	private String shopDate;
	private String shopTime;
	private String state;
	/**
	 * tradeNo is the only read-only field: it has a getter but no setter, so it is null unless
	 * filled by deserialization or reflection.
	 */
	private String tradeNo;
	private String type;
	/**
	 * member_id can only be written here, and so can contacts and phone below, so this class never
	 * returns any of the three.
	 */
	private Long member_id;
	/** Contact name and phone the member gives when booking (ServiceReserve / NewServiceReserve). */
	private String contacts;
	private String phone;
	
	public ReservationRecord() {
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getCompanyName() {
		return companyName;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public BigDecimal getNumPrice() {
		return numPrice;
	}
	public String getProductName() {
		return productName;
	}
	public Long getProduct_id() {
		return product_id;
	}
	public void setProduct_id(Long product_id) {
		this.product_id = product_id;
	}
	public String getShopDate() {
		return shopDate;
	}
	public String getShopTime() {
		return shopTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public String getType() {
		return type;
	}
	public void setMember_id(Long member_id) {
		this.member_id = member_id;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setNumPrice(BigDecimal numPrice) {
		this.numPrice = numPrice;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setShopDate(String shopDate) {
		this.shopDate = shopDate;
	}
	public void setShopTime(String shopTime) {
		this.shopTime = shopTime;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}

/*
 * Holds an order as thirty-one string fields. Some have getter and setter pairs. Thirteen,
 * including bz, code, sn, ts and zAmount, can only be read. Nine, including address, comment,
 * contact, delivery and time, can only be set. Amounts such as totalmoney and zAmount are Strings,
 * so this class does no arithmetic or number parsing, and callers must convert them and handle
 * null or malformed text themselves.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bs;
	private String bz;
	private String code;
	private String content;
	private String orderId;
	private String orderdate;
	private String person;
	private String phone;
	private String reason;
	private String refundStatus;
	private String replyReason;
	private String shopName;
	private String shopPhone;
	private String sn;
	private String status;
	private String title;
	/**
	 * Stored as text; for example, setTotalmoney("12.50") keeps exactly "12.50", with no rounding
	 * or validation.
	 */
	private String totalmoney;
	private String ts;
	private String tsTime;
	private String type;
	private String yuanyin;
	private String zAmount;
	private String address;
	private String affe;
	private String comment;
	private String contact;
	private String delivery;
	private String dffe;
	private String member;
	private String shopId;
	private String time;
	
	public OrderBean() {
	}
	public String getBs() {
		return bs;
	}
	public void setBs(String bs) {
		this.bs = bs;
	}
	public String getBz() {
		return bz;
	}
	public String getCode() {
		return code;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getPhone() {
		return phone;
	}
	public String getReason() {
		return reason;
	}
	public String getRefundStatus() {
		return refundStatus;
	}
	public String getReplyReason() {
		return replyReason;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopPhone() {
		return shopPhone;
	}
	public String getSn() {
		return sn;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	public String getTs() {
		return ts;
	}
	public String getTsTime() {
		return tsTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getYuanyin() {
		return yuanyin;
	}
	/**
	 * Named getzAmount with a lowercase z; JavaBeans introspection keeps "zAmount" because its
	 * first letter is already lowercase, whereas getZAmount would yield "ZAmount", since two
	 * leading capitals are left unchanged.
	 */
	public String getzAmount() {
		return zAmount;
	}
	/**
	 * From here down, every setter except setTitle writes a field that has no getter in this
	 * class.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAffe(String affe) {
		this.affe = affe;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
	public void setDffe(String dffe) {
		this.dffe = dffe;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}

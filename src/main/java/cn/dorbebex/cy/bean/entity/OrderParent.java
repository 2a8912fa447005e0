/*
 * Serializable top-level order that groups Order records in its list; amounts such as total_price
 * and freight are Strings with no numeric checks.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class OrderParent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String create_date;
	private String distribution;
	private String freight;
	private String id;
	/**
	 * setList keeps the caller's list reference and getList returns it unchanged, so the grouped
	 * orders are shared, not copied.
	 */
	private List<Order> list;
	private String needRew;
	private String sn;
	private String status;
	private String total_price;
	/**
	 * member_id can only be written, with a setter and no getter; create_date, freight, needRew
	 * and sn can only be read.
	 */
	private String member_id;
	
	public OrderParent() {
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getDistribution() {
		return distribution;
	}
	public void setDistribution(String distribution) {
		this.distribution = distribution;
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
	public List<Order> getList() {
		return list;
	}
	public void setList(List<Order> list) {
		this.list = list;
	}
	public String getNeedRew() {
		return needRew;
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
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

}

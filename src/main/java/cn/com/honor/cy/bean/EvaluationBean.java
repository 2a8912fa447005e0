/*
 * Holds a review's content, member and shop score, which are readable and writable, plus an order
 * id that can only be set.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class EvaluationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String member;
	private String orderId;
	/**
	 * shopScore is stored as a String, so no numeric range is enforced and callers must parse it
	 * themselves.
	 */
	private String shopScore;
	
	public EvaluationBean() {
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMember() {
		return member;
	}
	public void setMember(String member) {
		this.member = member;
	}
	/**
	 * No getter pairs with this setter; the order id stays inside the object and travels with it
	 * under Java serialization.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getShopScore() {
		return shopScore;
	}
	public void setShopScore(String shopScore) {
		this.shopScore = shopScore;
	}

}

package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds an account's cash and lock status, plus a member id, password and order id that can only
 * be set.
 */
public class AccountBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * BigDecimal keeps exact decimal amounts; for example, 0.1 plus 0.2 gives exactly 0.3, which
	 * double arithmetic does not.
	 */
	private BigDecimal cash;
	private String isLock;
	private String memberId;
	private String password;
	/**
	 * orderId is a boxed Integer, so it can be null when unset.
	 */
	private Integer orderId;
	
	public AccountBean() {
	}
	public BigDecimal getCash() {
		return cash;
	}
	public void setCash(BigDecimal cash) {
		this.cash = cash;
	}
	public String getIsLock() {
		return isLock;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

}

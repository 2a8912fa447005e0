/*
 * Holds one cash movement: an action, a BigDecimal amount, a create date and a username, all
 * readable only, plus a settable accountCashId.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountCashDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String action;
	private BigDecimal cash;
	/**
	 * createDate is a String, so no date parsing happens in this class.
	 */
	private String createDate;
	private String username;
	private String accountCashId;
	
	public AccountCashDTO() {
	}
	public String getAction() {
		return action;
	}
	public BigDecimal getCash() {
		return cash;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getUsername() {
		return username;
	}
	public void setAccountCashId(String accountCashId) {
		this.accountCashId = accountCashId;
	}

}

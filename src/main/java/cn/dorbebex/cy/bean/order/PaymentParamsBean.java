/*
 * Serializable holder of bussId, fee, sn and url strings, read-only through getters; fee is text,
 * so callers must parse it.
 */
package cn.dorbebex.cy.bean.order;

import java.io.Serializable;

public class PaymentParamsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bussId;
	private String fee;
	private String sn;
	private String url;
	
	public PaymentParamsBean() {
	}
	public String getBussId() {
		return bussId;
	}
	public String getFee() {
		return fee;
	}
	public String getSn() {
		return sn;
	}
	public String getUrl() {
		return url;
	}

}

/*
 * Holds a list of code strings and a list of T, both settable only.
 */
package cn.dorbebex.cy.bean.coupon;

import java.io.Serializable;
import java.util.List;

public class ParamsBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> codes;
	/**
	 * T has no Serializable bound, and Java serialization throws NotSerializableException if an
	 * element of this list is not Serializable at runtime.
	 */
	private List<T> paymentList;
	
	public ParamsBean() {
	}
	public void setCodes(List<String> codes) {
		this.codes = codes;
	}
	public void setPaymentList(List<T> paymentList) {
		this.paymentList = paymentList;
	}

}

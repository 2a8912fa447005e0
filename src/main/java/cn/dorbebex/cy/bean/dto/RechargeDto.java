/*
 * Serializable pair of int fields, is_lock and state, with getters only; both read 0 unless filled
 * by deserialization or reflection.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class RechargeDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private int is_lock;
	private int state;
	
	public RechargeDto() {
	}
	public int getIs_lock() {
		return is_lock;
	}
	public int getState() {
		return state;
	}

}

/*
 * Serializable carrier for a single memberId string, which can be set but has no getter in this
 * class.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class ReservationRecordDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String memberId;
	
	public ReservationRecordDTO() {
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}

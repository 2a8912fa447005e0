/*
 * Holds three int ratings plus company, ex_order_id and member strings. The ratings have getters
 * and setters; the strings can only be set.
 */
package cn.com.honor.cy.bean.dto;

import java.io.Serializable;

public class BusinessReviewBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Primitive ints default to 0, so an unset rating cannot be told apart from a rating of 0.
	 */
	private int quality_of_service;
	private int satisfaction;
	private int service_attitude;
	private String company;
	private String ex_order_id;
	private String member;
	
	public BusinessReviewBean() {
	}
	public int getQuality_of_service() {
		return quality_of_service;
	}
	/**
	 * Stores any int without a range check; for example, setQuality_of_service(-3) keeps -3.
	 */
	public void setQuality_of_service(int quality_of_service) {
		this.quality_of_service = quality_of_service;
	}
	public int getSatisfaction() {
		return satisfaction;
	}
	public void setSatisfaction(int satisfaction) {
		this.satisfaction = satisfaction;
	}
	public int getService_attitude() {
		return service_attitude;
	}
	public void setService_attitude(int service_attitude) {
		this.service_attitude = service_attitude;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setEx_order_id(String ex_order_id) {
		this.ex_order_id = ex_order_id;
	}
	public void setMember(String member) {
		this.member = member;
	}

}

/*
 * Holds paging, ordering, class and location values as setters only. Latitude and longitude are
 * Strings here, unlike the Double coordinates of CompanyBean, so no numeric check or range limit
 * applies when they are set.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ReqMerchantBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classId;
	private String latitude;
	private String longitude;
	private String order;
	/**
	 * pageNo and pageSize are primitive ints that default to 0 if never set.
	 */
	private int pageNo;
	private int pageSize;
	
	public ReqMerchantBean() {
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}

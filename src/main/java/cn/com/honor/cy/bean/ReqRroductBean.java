/*
 * Holds class id, company id, keyword and order strings plus int paging values, all settable only.
 * pageNo and pageSize default to 0, and the setters accept any int, including negatives.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ReqRroductBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classId;
	private String companyId;
	private String keyword;
	private String order;
	private int pageNo;
	private int pageSize;
	
	public ReqRroductBean() {
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

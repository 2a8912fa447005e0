/*
 * Holds a success flag, a payload string, error code and text, three paging values and a user id.
 * Only svcCont can be both set and read; the others are either readable or writable, but not both.
 */
package cn.dorbebex.cy.bean.comm;

import java.io.Serializable;

/**
 * Envelope of every backend request and reply; svcCont carries the payload as a JSON string.
 */
public class CommPacket implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * isSuccess is a String rather than a boolean, so comparisons need equals, and null is
	 * possible.
	 */
	private String isSuccess;
	private String svcCont;
	private String errorCode;
	private String errorText;
	/**
	 * The paging values are Strings, so no numeric parsing or bounds apply here; totalPage can
	 * only be read, while pageSize and currentPage can only be set.
	 */
	private String pageSize;
	private String currentPage;
	private String totalPage;
	private String userId;
	
	public CommPacket() {
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public String getSvcCont() {
		return svcCont;
	}
	public void setSvcCont(String svcCont) {
		this.svcCont = svcCont;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorText() {
		return errorText;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}

/*
 * Serializable holder for one message: its content, member, time, title and type, plus the paging
 * values pageNo and pageSize. The message-list tests read the title of each MessageBean that a
 * list adapter holds.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String member;
	private String time;
	private String title;
	private int pageNo;
	private int pageSize;
	private String type;
	
	public MessageBean() {
	}
	public String getContent() {
		return content;
	}
	public String getMember() {
		return member;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

}

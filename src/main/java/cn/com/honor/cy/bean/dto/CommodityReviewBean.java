package cn.com.honor.cy.bean.dto;

import java.io.Serializable;

/**
 * Holds a review's avatar, content, date and username for reading, and paging, item, member,
 * product and score values for setting. Only content can be both read and written.
 */
public class CommodityReviewBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String avatar_url;
	private String content;
	private String create_date;
	private String username;
	/**
	 * currentPage and pageSize are primitive ints that default to 0.
	 */
	private int currentPage;
	private String ex_order_item;
	private String member;
	private int pageSize;
	private String product;
	/**
	 * score is a boxed Integer, so it can stay null when unset, unlike the int paging fields.
	 */
	private Integer score;
	
	public CommodityReviewBean() {
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getUsername() {
		return username;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setEx_order_item(String ex_order_item) {
		this.ex_order_item = ex_order_item;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public void setScore(Integer score) {
		this.score = score;
	}

}

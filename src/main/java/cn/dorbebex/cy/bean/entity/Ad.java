/*
 * Serializable read-only record with a jump value and path, productId and url strings; jump is a
 * boxed Integer, so it may be null rather than 0.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer jump;
	private String path;
	private String productId;
	private String url;
	
	public Ad() {
	}
	public Integer getJump() {
		return jump;
	}
	public String getPath() {
		return path;
	}
	public String getProductId() {
		return productId;
	}
	public String getUrl() {
		return url;
	}

}

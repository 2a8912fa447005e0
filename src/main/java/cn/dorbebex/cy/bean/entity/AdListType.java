/*
 * Serializable group of Ad entries under one adTag string; both are read-only, and ads stays null
 * unless populated from outside.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class AdListType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String adTag;
	private List<Ad> ads;
	
	public AdListType() {
	}
	public String getAdTag() {
		return adTag;
	}
	public List<Ad> getAds() {
		return ads;
	}

}

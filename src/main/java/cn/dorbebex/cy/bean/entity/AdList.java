/*
 * Serializable holder pairing a status string with a list of Ad entries; nothing initialises the
 * list, so it may be null.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;
import java.util.List;

public class AdList implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Ad> listAd;
	private String status;
	
	public AdList() {
	}
	public List<Ad> getListAd() {
		return listAd;
	}
	public String getStatus() {
		return status;
	}

}

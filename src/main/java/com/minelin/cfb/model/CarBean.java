/*
 * Adds only a serial version id and a no-argument constructor; ToolsUtil.getHCCar fills these
 * objects from car cursor rows.
 */
package com.minelin.cfb.model;

import cn.com.honor.cy.bean.CardBean;

/**
 * A car stored locally (THProvider.CONTENT_CAR); the fields are those of CardBean.
 */
public class CarBean extends CardBean {

	private static final long serialVersionUID = 1L;
	
	public CarBean() {
	}

}

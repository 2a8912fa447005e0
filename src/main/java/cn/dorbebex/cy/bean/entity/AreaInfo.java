/*
 * Serializable area record: areaId can be read and written, while name is read-only and stays null
 * unless filled by deserialization or reflection.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String areaId;
	private String name;
	
	public AreaInfo() {
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getName() {
		return name;
	}

}

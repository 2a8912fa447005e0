/*
 * Holds an id and a name, both readable through getters and never set inside this class.
 */
package cn.dorbebex.cy.bean.dto;

import java.io.Serializable;

public class ClassificationDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	
	public ClassificationDto() {
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}

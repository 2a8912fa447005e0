/*
 * Carries an image string and a type string; the class has getters but no setters, so nothing in
 * it ever assigns either field.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String image;
	private String type;
	
	public ActivityBean() {
	}
	public String getImage() {
		return image;
	}
	public String getType() {
		return type;
	}

}

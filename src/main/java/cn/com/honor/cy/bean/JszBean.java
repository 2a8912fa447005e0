/*
 * Holds seven string fields. hztime, jf and name are readable only; jszhm is readable and
 * writable; cookie, jszdah and yzm can only be set. A new instance starts with every field null.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class JszBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hztime;
	private String jf;
	private String jszhm;
	private String name;
	private String cookie;
	private String jszdah;
	private String yzm;
	
	public JszBean() {
	}
	public String getHztime() {
		return hztime;
	}
	public String getJf() {
		return jf;
	}
	public String getJszhm() {
		return jszhm;
	}
	public void setJszhm(String jszhm) {
		this.jszhm = jszhm;
	}
	public String getName() {
		return name;
	}
	/**
	 * This setter and the two below have no matching getters, so their values cannot be read back
	 * through this class.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public void setJszdah(String jszdah) {
		this.jszdah = jszdah;
	}
	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

}

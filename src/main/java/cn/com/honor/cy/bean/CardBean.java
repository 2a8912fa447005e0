/*
 * Holds seventeen string fields with odd short names. Thirteen of them have getter and setter
 * pairs. cooks, pd, qb and yzm have setters only, so callers can fill them but cannot read them
 * back through this class. Java serialization still carries those four fields with the object.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

public class CardBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bxyxq;
	private String cjh;
	private String cllx;
	private String cphm;
	private String datetime;
	private String fkje;
	private String flag;
	private String hplx;
	private String id;
	private String jyyxq;
	private String kf;
	private String mobile;
	private String wzzs;
	private String cooks;
	private String pd;
	private String qb;
	private String yzm;
	
	/**
	 * The no-argument constructor leaves every field null; the class supplies no defaults.
	 */
	public CardBean() {
	}
	public String getBxyxq() {
		return bxyxq;
	}
	public void setBxyxq(String bxyxq) {
		this.bxyxq = bxyxq;
	}
	public String getCjh() {
		return cjh;
	}
	public void setCjh(String cjh) {
		this.cjh = cjh;
	}
	public String getCllx() {
		return cllx;
	}
	public void setCllx(String cllx) {
		this.cllx = cllx;
	}
	public String getCphm() {
		return cphm;
	}
	public void setCphm(String cphm) {
		this.cphm = cphm;
	}
	/**
	 * datetime is a plain String, so no parsing or format check happens when it is set or read.
	 */
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	/**
	 * fkje is a String as well, so any text is accepted and no arithmetic happens here.
	 */
	public String getFkje() {
		return fkje;
	}
	public void setFkje(String fkje) {
		this.fkje = fkje;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getHplx() {
		return hplx;
	}
	public void setHplx(String hplx) {
		this.hplx = hplx;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJyyxq() {
		return jyyxq;
	}
	public void setJyyxq(String jyyxq) {
		this.jyyxq = jyyxq;
	}
	public String getKf() {
		return kf;
	}
	public void setKf(String kf) {
		this.kf = kf;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getWzzs() {
		return wzzs;
	}
	public void setWzzs(String wzzs) {
		this.wzzs = wzzs;
	}
	/**
	 * This setter and the three below store values that have no matching getter in this class.
	 */
	public void setCooks(String cooks) {
		this.cooks = cooks;
	}
	public void setPd(String pd) {
		this.pd = pd;
	}
	public void setQb(String qb) {
		this.qb = qb;
	}
	public void setYzm(String yzm) {
		this.yzm = yzm;
	}

}

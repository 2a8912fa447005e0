/*
 * Holds a shop's strings (address, opening and closing times, announcements, flags, logo, name,
 * status, phone) and four Double values. Eighteen fields are readable only. Affe, announcement,
 * cpannouncement, latitude, longitude, name, shopId and tel can also be written. All fields are
 * private, so the subclass reaches them only through these accessors, and a setter on an inherited
 * field affects the same storage the parent's getter returns.
 */
package cn.com.honor.cy.bean;

import java.io.Serializable;

/**
 * A shop. cn.dorbebex.cy.bean.dto.MerchantBean extends it with the fields only the newer API sends.
 */
public class CompanyBean implements Serializable {

	/**
	 * The subclass declares its own serialVersionUID; Java serialization checks the version of
	 * each class in the hierarchy separately.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String affe;
	private String announcement;
	private String closTime;
	private String companyDesc;
	private String cpannouncement;
	private String deliverytime;
	private String dffe;
	/**
	 * The three if_ flags are Strings rather than booleans, so any text is accepted and
	 * comparisons need equals, not ==.
	 */
	private String if_fp;
	private String if_mp;
	private String if_newShop;
	/**
	 * jl, latitude, longitude and score are boxed Double and start null; unboxing any of them
	 * before a null check throws NullPointerException.
	 */
	private Double jl;
	private Double latitude;
	private String logoImg;
	private Double longitude;
	private String name;
	private String openTime;
	private Double score;
	private String shopId;
	private String simname;
	private String status;
	private String tel;
	
	public CompanyBean() {
	}
	public String getAddress() {
		return address;
	}
	public String getAffe() {
		return affe;
	}
	public void setAffe(String affe) {
		this.affe = affe;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public String getClosTime() {
		return closTime;
	}
	public String getCompanyDesc() {
		return companyDesc;
	}
	public String getCpannouncement() {
		return cpannouncement;
	}
	public void setCpannouncement(String cpannouncement) {
		this.cpannouncement = cpannouncement;
	}
	public String getDeliverytime() {
		return deliverytime;
	}
	public String getDffe() {
		return dffe;
	}
	/**
	 * JavaBeans introspection lowercases the first letter after "get" here, so getIf_fp maps to
	 * the property if_fp, matching the field name.
	 */
	public String getIf_fp() {
		return if_fp;
	}
	public String getIf_mp() {
		return if_mp;
	}
	public String getIf_newShop() {
		return if_newShop;
	}
	public Double getJl() {
		return jl;
	}
	public Double getLatitude() {
		return latitude;
	}
	/**
	 * Accepts null as well as any number; no range check is made on latitude or longitude.
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public String getLogoImg() {
		return logoImg;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOpenTime() {
		return openTime;
	}
	public Double getScore() {
		return score;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getSimname() {
		return simname;
	}
	public String getStatus() {
		return status;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

}

/*
 * Serializable location record with city, street, district and province names and the coordinates
 * as boxed Doubles, so an unset coordinate is null rather than 0. District and province have
 * setters only and cannot be read back.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class UserLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	private String city;
	private Double latitude;
	/**
	 * Spelled lontitude in both the field and its accessors, so code that maps by name has to use
	 * this spelling.
	 */
	private Double lontitude;
	private String street;
	private String district;
	private String province;
	
	public UserLocation() {
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLontitude() {
		return lontitude;
	}
	public void setLontitude(Double lontitude) {
		this.lontitude = lontitude;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setProvince(String province) {
		this.province = province;
	}

}

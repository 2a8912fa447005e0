/*
 * Serializable entry of the location search history, with search key, city, coordinates and date
 * all kept as strings, matching the text columns of MasterDBService's history_address table one to
 * one.
 */
package com.minelin.cfb.model;

import java.io.Serializable;

public class HistoryAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String city;
	private String latitude;
	private String longitude;
	/**
	 * MasterDBService looks up and deletes history rows by this key alone, so it acts as the
	 * entry's identity.
	 */
	private String searchkey;
	/**
	 * When MasterDBService reads history back, this holds the epoch-millisecond text written at
	 * insertion, not a formatted date.
	 */
	private String date;
	
	public HistoryAddressBean() {
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getSearchkey() {
		return searchkey;
	}
	public void setSearchkey(String searchkey) {
		this.searchkey = searchkey;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

}

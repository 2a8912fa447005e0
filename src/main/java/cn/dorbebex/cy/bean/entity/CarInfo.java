/*
 * Serializable bean describing a vehicle and its papers as plain strings, with no validation or
 * conversion in any accessor. Most fields have both a getter and a setter; mobile and payment can
 * only be read, and memberId can only be written.
 */
package cn.dorbebex.cy.bean.entity;

import java.io.Serializable;

public class CarInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String drivingLicence;
	private String drivingLicenceNumber;
	private String fileNumber;
	private String id;
	private String licenseNumber;
	/**
	 * mobile and payment have getters but no setters, so they reach this object only by
	 * deserialization or reflection; a CarInfo built by hand leaves them null.
	 */
	private String mobile;
	private String payment;
	private String vehicleFrameNO;
	private String vehicleType;
	/**
	 * memberId has a setter but no getter, so a value put here is read back only by serialization
	 * or reflection of the whole object.
	 */
	private String memberId;
	
	public CarInfo() {
	}
	public String getDrivingLicence() {
		return drivingLicence;
	}
	public void setDrivingLicence(String drivingLicence) {
		this.drivingLicence = drivingLicence;
	}
	public String getDrivingLicenceNumber() {
		return drivingLicenceNumber;
	}
	public void setDrivingLicenceNumber(String drivingLicenceNumber) {
		this.drivingLicenceNumber = drivingLicenceNumber;
	}
	public String getFileNumber() {
		return fileNumber;
	}
	public void setFileNumber(String fileNumber) {
		this.fileNumber = fileNumber;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLicenseNumber() {
		return licenseNumber;
	}
	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPayment() {
		return payment;
	}
	public String getVehicleFrameNO() {
		return vehicleFrameNO;
	}
	public void setVehicleFrameNO(String vehicleFrameNO) {
		this.vehicleFrameNO = vehicleFrameNO;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

}

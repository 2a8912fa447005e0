// Stand-in for the Baidu location SDK (a device), not the SDK.
package com.baidu.location;

/**
 * Options of a LocationClient. Only the scan span changes what the stand-in does: 1000 ms or
 * more makes start() report a fix at once and then every scan span until stop().
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "bd09ll";
	private boolean isNeedAddress;
	private boolean needDeviceDirect;
	private int scanSpan;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Ignored: fixes here always carry an address; the real client gives none unless this is true.
	 */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}

}

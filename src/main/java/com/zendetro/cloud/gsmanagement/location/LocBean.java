/*
 * A plain holder with one getter and setter per field and no checks. Every field starts null and
 * keeps whatever text is set, so values such as latitude or battery level are neither parsed nor
 * range-checked here.
 */
package com.zendetro.cloud.gsmanagement.location;

/**
 * One location fix as it is uploaded: fix type, coordinate type, battery level, position,
 * location code, address and time, all as text.
 */
public class LocBean {

	private String type;
	private String coorType;
	private String batteryLevel;
	/**
	 * Latitude and longitude are separate strings, so a position is complete only after both
	 * setters have been called.
	 */
	private String latitude;
	private String longitude;
	private String locCode;
	private String address;
	private String time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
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

	public String getLocCode() {
		return locCode;
	}

	public void setLocCode(String locCode) {
		this.locCode = locCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

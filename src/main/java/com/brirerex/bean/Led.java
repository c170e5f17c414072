/*
 * Holds one LED controller's database id, name, UUID, temperature, work status, IP address and
 * brightness string through plain getters and setters that do no checks.
 */
package com.brirerex.bean;

/**
 * 
 * 功能描述：LED控制端对应的bean类
 * 
 */
public class Led {

	private int ledID;
	private String ledName;
	/**
	 * DevicesAdapter matches devices against the online list by this value.
	 */
	private String ledUUID;
	/**
	 * DevicesAdapter shows this only when it is above 0, in Celsius and Fahrenheit; for example,
	 * 25 shows as 25℃/77℉.
	 */
	private int ledTemperature;
	private int workStatus;
	private String ledIP;
	private String brightness;
	
	public Led() {
	}
	
	/**
	 * Leaves ledID at its default 0; it is only set through setLedID.
	 */
	public Led(String ledName, String ledUUID, int ledTemperature, int workStatus,
			String ledIP, String brightness) {
		this.ledName = ledName;
		this.ledUUID = ledUUID;
		this.ledTemperature = ledTemperature;
		this.workStatus = workStatus;
		this.ledIP = ledIP;
		this.brightness = brightness;
	}

	public int getLedID() {
		return ledID;
	}

	public void setLedID(int ledID) {
		this.ledID = ledID;
	}
	
	public String getLedName() {
		return ledName;
	}

	public void setLedName(String ledName) {
		this.ledName = ledName;
	}

	public String getLedUUID() {
		return ledUUID;
	}

	public void setLedUUID(String ledUUID) {
		this.ledUUID = ledUUID;
	}
	
	public int getLedTemperature() {
		return ledTemperature;
	}

	public void setLedTemperature(int ledTemperature) {
		this.ledTemperature = ledTemperature;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	public String getLedIP() {
		return ledIP;
	}

	public void setLedIP(String ledIP) {
		this.ledIP = ledIP;
	}
	
	public String getBrightness() {
		return brightness;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

}

/*
 * A bare mutable holder with no checks of its own: a new instance has id and minutes at zero and a
 * null brightness until the setters fill them, and nothing here limits how many values brightness
 * holds.
 */
package com.brirerex.bean;

/**
 * 
 * 功能描述：循环调光的一个步骤：持续分钟数和各通道亮度
 * 
 */
public class CycleTimer {

	private int id;
	private int minutes;
	/**
	 * Comma-separated values, one per channel.
	 */
	private String brightness;

	public CycleTimer() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public String getBrightness() {
		return brightness;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

}

/*
 * Holds one plain timer: its id, a start time that TimerAdapter shows unchanged, and a
 * comma-separated brightness string whose first channelNum values TimerAdapter shows.
 */
package com.brirerex.bean;

/**
 * 
 * 功能描述：普通定时器bean
 * 
 */
public class Timer {

	private int timerID;
	private String startTime;
	private String brightness;

	public Timer() {
	}

	/**
	 * Leaves timerID at its default 0.
	 */
	public Timer(String startTime, String brightness) {
		this.startTime = startTime;
		this.brightness = brightness;
	}

	public int getTimerID() {
		return timerID;
	}

	public void setTimerID(int timerID) {
		this.timerID = timerID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getBrightness() {
		return brightness;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

}

package com.obroria.alcohol.model;

import android.content.Context;

import java.io.Serializable;

/**
 * A known Bluetooth breathalyzer: its MAC, the uuid of the characteristic it talks on, its
 * device id (the 12 hex digits of its protocol address), status and last connection time.
 */
public class AlcoholDevice implements Serializable {
	/**
	 * Text fields start as "" rather than null, so a device whose fields were never set stores
	 * empty strings; status defaults to 0.
	 */
	private String mac = "";
	private String uuid = "";
	private String deviceId = "";
	private int status;
	/**
	 * Kept as text; the device list test stores milliseconds, e.g. "1700000000000".
	 */
	private String lastTime = "";

	public AlcoholDevice(Context context) {
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}

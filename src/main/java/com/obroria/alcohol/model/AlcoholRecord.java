package com.obroria.alcohol.model;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * One test result. The value is kept in mg/100mL; the display text and unit label are set by
 * UnitUtil for the unit chosen in settings.
 */
public class AlcoholRecord implements Serializable {
	private long value;
	private String displayText = "";
	private int unitCode;
	private String unit = "";
	private long time;
	private String mac = "";
	private String remark = "";
	private int minuteIndex;

	public AlcoholRecord() {
	}

	public AlcoholRecord(long time) {
		this.time = time;
	}

	public AlcoholRecord(String mac) {
		this.mac = mac;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * The value divided by scale, in the given format, e.g. 80 with scale 1000 and "0.000" gives
	 * "0.080".
	 */
	public void applyFormat(DecimalFormat format, double scale) {
		// Double division: value 42 with scale 1000 gives 0.042. Rounding follows the format's
		// mode, half-even unless it is set otherwise.
		displayText = format.format(value / scale);
	}

	/**
	 * Replaces only the text, so the text and value can disagree after this.
	 */
	public void setValueText(String text) {
		displayText = text;
	}

	public String getDisplayText() {
		return displayText;
	}

	public int getUnitCode() {
		return unitCode;
	}

	/**
	 * setUnit(int) sets the stored code and setUnit(String) only the label; neither updates the
	 * other.
	 */
	public void setUnit(int unitCode) {
		this.unitCode = unitCode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getMinuteIndex() {
		return minuteIndex;
	}

	public void setMinuteIndex(int minuteIndex) {
		this.minuteIndex = minuteIndex;
	}
}

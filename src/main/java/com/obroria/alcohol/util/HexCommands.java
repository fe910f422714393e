/*
 * Holds app-wide mutable settings as static fields, which get their defaults in the static block
 * when the class loads. It also builds the device's hex command frames by joining fixed hex text
 * with an address or data and handing the result to HexUtil.appendChecksum.
 */
package com.obroria.alcohol.util;

import java.util.Arrays;
import java.util.LinkedList;

public class HexCommands {
	public static boolean onHomeScreen = true;
	public static int screenWidth;
	public static int screenHeight;
	public static int timerResultCode;
	public static int lastError;
	public static int ZERO;
	public static int ONE;
	/**
	 * UnitUtil.applyUnits resets this to 20 and rescales it for the chosen unit on each call with
	 * a record.
	 */
	public static double limitInUnit;
	public static int elapsedMinute;
	public static int countdownRunning;
	public static double eliminationRate;
	public static String resultText;
	/**
	 * Sixteen values, from 0 to 150 in steps of 10.
	 */
	public static final double[] legalLimits;
	/**
	 * UnitUtil indexes this list with the setting stored under key "2100" and parses the entry to
	 * an int. The default index 0 gives "2000".
	 */
	public static final LinkedList kNumbers;
	public static int kNumber;
	public static int unitIndex;
	public static String patternKey;
	public static String soberTimeText;
	public static String limitTimeText;
	public static int deviceStatus;
	public static boolean audioMode;
	public static String currentDevice;
	public static final int COMMAND_RESET = 0;
	public static final int minValue = 0;
	public static int readyState;
	// 5-second polls a connecting Bluetooth device gets before the scan restarts.
	public static final int BIXING_COLLECT = 3;

	public static final String getHandshakeCommand() {
		return "AAAAAA96690003300132";
	}

	// Frames are checksummed and terminated with "16".
	public static final String buildTimedCommand(String address) {
		// Upper-casing runs after the checksum, so it only changes letters in the address, because
		// the checksum digits are already upper case. The address needs an even number of hex
		// digits, because appendChecksum parses the text in pairs. The 12 digits from
		// formatSecondsTime are summed as hex pairs too.
		return HexUtil.appendChecksum(
				"68" + address + "6804080001FF"
						+ DateUtil
								.formatSecondsTime(System.currentTimeMillis()))
				.toUpperCase() + "16";
	}

	public static final String buildDataCommand(String address, String data) {
		return HexUtil
				.appendChecksum("689999999999996804080002FF" + data)
				.toUpperCase() + "16";
	}

	public static final String buildQueryCommand(String address) {
		// The checksum is the low byte of the sum of signed bytes: "0102" gets "03", and "FF01"
		// sums -1 + 1 and gets "00".
		return HexUtil.appendChecksum("68" + address + "6804030004FF01")
				.toUpperCase() + "16";
	}

	public static final String buildSetCommand(String address,
			String data) {
		// data is appended as hex text and must have an even length for the checksum to parse it.
		return HexUtil
				.appendChecksum("68" + address + "6804030003FF"
						+ data).toUpperCase() + "16";
	}

	public static final String buildStopCommand(String address) {
		return HexUtil.appendChecksum("68" + address + "6804030004FF00")
				.toUpperCase() + "16";
	}

	public static final String buildReadCommand(String address) {
		return HexUtil.appendChecksum("68" + address + "680102000190")
				.toUpperCase() + "16";
	}

	public static final String buildWriteCommand(String address) {
		return HexUtil.appendChecksum("68" + address + "680102000290")
				.toUpperCase() + "16";
	}

	public static final String buildSyncCommand(String address) {
		return HexUtil.appendChecksum("68" + address + "680102000490")
				.toUpperCase() + "16";
	}

	// Asks for the battery count, identifier 0490, answered low byte first.
	public static final String buildCountCommand(String address) {
		return HexUtil.appendChecksum("68" + address + "680102000490")
				.toUpperCase() + "16";
	}

	static {
		timerResultCode = 20;
		lastError = -1;
		ZERO = 0;
		ONE = 1;
		limitInUnit = 20.0;
		elapsedMinute = 0;
		countdownRunning = 0;
		eliminationRate = 0.016;
		resultText = "";
		kNumbers = new LinkedList(Arrays.asList(new String[] { "2000",
				"2100", "2150", "2200", "2300" }));
		legalLimits = new double[] { 0.0, 10.0, 20.0, 30.0, 40.0, 50.0,
				60.0, 70.0, 80.0, 90.0, 100.0, 110.0, 120.0, 130.0, 140.0,
				150.0 };
		// This default equals the kNumbers entry at index 1.
		kNumber = 2100;
		unitIndex = 0;
		patternKey = "1";
		deviceStatus = 0;
		audioMode = false;
		currentDevice = "unknow";
		screenWidth = 720;
		screenHeight = 1280;
	}

}

/*
 * Names the two X-axis modes a chart can use: per-minute or per-date.
 */
package com.obroria.alcohol.ui;

/**
 * X轴值范围
 */
public enum ChartRange {
	Minute, Date
}

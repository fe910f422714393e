package com.obroria.alcohol.ui;

import com.obroria.alcohol.model.AlcoholRecord;

/**
 * 分钟统计监听
 */
public interface MinuteTestListener {
	/**
	 * @param record
	 * @param xOffset
	 */
	public abstract void onMinuteTestSelected(AlcoholRecord record, int xOffset);
}

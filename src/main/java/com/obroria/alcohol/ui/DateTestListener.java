package com.obroria.alcohol.ui;

import com.obroria.alcohol.model.AlcoholRecord;

/**
 * 日期统计监听
 */
public interface DateTestListener {
	/**
	 * @param record
	 * @param xOffset
	 */
	public abstract void onDateTestSelected(AlcoholRecord record, int xOffset);
}

package com.obroria.alcohol.ui;

import com.obroria.alcohol.model.AlcoholRecord;

/**
 * 点点击监听
 */
public interface PointClickListener {
	/**
	 * @param record
	 * @param xOffset
	 */
	public abstract void onPointClicked(AlcoholRecord record, int xOffset);
}

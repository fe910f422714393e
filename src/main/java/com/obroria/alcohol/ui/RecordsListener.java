package com.obroria.alcohol.ui;

import java.util.LinkedList;

/**
 * Receives the stored hour list and the current position whenever either changes.
 */
public abstract interface RecordsListener {

	/**
	 * @param timestamps
	 * @param index
	 */
	void onRecordsChanged(LinkedList timestamps, int index);
}

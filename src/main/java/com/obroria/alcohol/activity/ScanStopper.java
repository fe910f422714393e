/*
 * Ends a running LE scan by clearing the activity's scanning flag and stopping the adapter's scan
 * for leScanCallback.
 */
package com.obroria.alcohol.activity;

class ScanStopper implements Runnable{
	final MainActivity activity;
	
	ScanStopper(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
	}
}

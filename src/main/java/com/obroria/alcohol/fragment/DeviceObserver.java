/*
 * A content observer that makes SettingsFragment's device list reload its devices each time the
 * watched content reports a change.
 */
package com.obroria.alcohol.fragment;

import android.database.ContentObserver;
import android.os.Handler;

import com.obroria.alcohol.util.DebugLog;

public class DeviceObserver extends ContentObserver {
	final SettingsFragment settingsFragment;
	
	public DeviceObserver(SettingsFragment settingsfragment) {
        // new Handler() binds to the looper of the constructing thread, so onChange runs there,
        // and the thread must have a looper.
        super(new Handler());
        settingsFragment = settingsfragment;
    }

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		settingsFragment.deviceList.reloadDevices();
		DebugLog.print("device-----------------------------------------------onChange");
	}
}

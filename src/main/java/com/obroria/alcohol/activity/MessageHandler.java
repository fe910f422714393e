/*
 * Runs the main screen's UI and device-command steps on the handler's thread, selected by message
 * code. Codes 1, 2 and 3 switch between the disconnected, waiting and ready layouts. Codes 4 to 7
 * send test, device-id and mode commands through sendCommand, and codes 6 and 7 wait for
 * commandState to equal COMMAND_RESET first. Code 16 is a self-rescheduling poll that drives
 * scanning and reconnection. Codes 17 to 21 turn test results or timeouts into broadcasts, popups
 * and menu updates. These cases read and write activity fields and MainActivity statics shared
 * with the scan and service code.
 */
package com.obroria.alcohol.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obroria.alcohol.R;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.model.AlcoholDevice;
import com.obroria.alcohol.ui.InputPopupWindow;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.SettingsStore;
import com.obroria.alcohol.util.StringUtil;
import com.obroria.alcohol.util.TestState;
import com.obroria.alcohol.util.ToastUtil;

class MessageHandler extends Handler{
	final MainActivity activity;
	
	MessageHandler(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){	
		case 0:
			// Clears the back-press counter, so presses are counted again from zero.
			MainActivity.backPressCount = HexCommands.ZERO;
			break;
		case 1:
			activity.deviceTypeImage.setVisibility(View.GONE);
			activity.deviceTypeImage.setBackgroundColor(16777215);
			activity.disconnectLayout.setVisibility(View.VISIBLE);
			activity.readyLayout.setVisibility(View.GONE);
			activity.waitLayout.setVisibility(View.GONE);
			break;
		case 2:
			activity.disconnectLayout.setVisibility(View.GONE);
			activity.readyLayout.setVisibility(View.GONE);
			activity.waitLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			// The view is looked up again on each ready message, so homeImage always refers to the
			// current layout.
			activity.homeImage = activity.findViewById(R.id.home_anim);
			if(MainActivity.deviceType==ConnectType.Audio){
				activity.deviceTypeImage.setBackgroundResource(R.drawable.device_audio);
				// For audio, the ready toast appears only when readyState is 0, deviceState is not
				// 28816 and the app is in the foreground.
				if(HexCommands.readyState==0 && MainActivity.deviceState!=28816 && activity.isAppOnTop()){
					Toast.makeText(activity, R.string.home_bixing_ready, Toast.LENGTH_LONG).show();
				}
			}else if(MainActivity.deviceType==ConnectType.Bluetooth){
				activity.deviceTypeImage.setBackgroundResource(R.drawable.device_bluetooth);
				// For Bluetooth, the ready toast is shown on every ready message.
				Toast.makeText(activity, R.string.home_bluetooth_ready, Toast.LENGTH_LONG).show();
			}
			activity.deviceTypeImage.setVisibility(View.VISIBLE);
			activity.disconnectLayout.setVisibility(View.GONE);
			activity.readyLayout.setVisibility(View.VISIBLE);
			activity.waitLayout.setVisibility(View.GONE);
			break;
		case 4:
			// If batteryLow is set, only the low-battery popup is shown and no test is
			// started.
			if(activity.batteryLow){
				// Built anew each time, as the blow timeout shares this popup field with another text.
				activity.warningPopup = new InputPopupWindow(activity, activity.mainFragmentView, 4, 
						activity.getResources().getString(R.string.popupwindow_warning), activity.getResources().getString(R.string.ble_battery_low));
				activity.warningPopup.show();
			}else{
				// The test command is sent only when both uuid and deviceId are known; otherwise
				// the message does nothing.
				if(!StringUtil.isEmpty(activity.alcoholDevice.getUuid()) && !StringUtil.isEmpty(activity.alcoholDevice.getDeviceId())){
					activity.sendCommand(activity.alcoholDevice.getUuid(), 656, HexCommands.buildWriteCommand(activity.alcoholDevice.getDeviceId()));
					// startTime marks the start of the test. It is cleared again when a result
					// arrives in case 17.
					MainActivity.startTime = System.currentTimeMillis();
					activity.measureStatus = TestState.START;
					if(MainActivity.deviceType==ConnectType.Bluetooth){
						Toast.makeText(activity, R.string.home_bluetooth_test, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case 5:
			// A cancelled test only releases the pending-command state, so that queued 6 and 7
			// messages can go out.
			activity.commandState = HexCommands.COMMAND_RESET;
			break;
		case 6:
			AlcoholDevice device = (AlcoholDevice)msg.obj;
			if(activity.commandState!=HexCommands.COMMAND_RESET){
				// a command is still pending, try again shortly
				Message retry = new Message();
				retry.obj = msg.obj;
				retry.what = 6;
				activity.handler.sendMessageDelayed(retry, 50L);
				// Because the state is reset right after rescheduling, the retry 50 ms later
				// always finds COMMAND_RESET and goes through, so one delay is the most a
				// device-id message waits.
				activity.commandState = HexCommands.COMMAND_RESET;
				break;
			}
			if(device!=null && !StringUtil.isEmpty(activity.alcoholDevice.getUuid())){
				activity.sendCommand(activity.alcoholDevice.getUuid(), 767, HexCommands.buildDataCommand(activity.alcoholDevice.getDeviceId(), device.getDeviceId()));
				// The local id is changed only after the command is built, so that the command
				// carries both the old id and the new one.
				activity.alcoholDevice.setDeviceId(device.getDeviceId());
				activity.deviceProvider.updateDevice(device);
			}
			break;
		case 7:
			String value = (String)msg.obj;
			if(activity.commandState!=HexCommands.COMMAND_RESET){
				// a command is still pending, try again shortly
				Message retry = new Message();
				retry.obj = msg.obj;
				retry.what = 7;
				// Unlike case 6, the state is left as it is, so a mode message keeps retrying
				// every 50 ms until something else sets COMMAND_RESET.
				activity.handler.sendMessageDelayed(retry, 50L);
				break;	
			}
			if(!StringUtil.isEmpty(value)){
				activity.sendCommand(activity.alcoholDevice.getUuid(), 1023, HexCommands.buildSetCommand(activity.alcoholDevice.getDeviceId(), value));
			}
			break;
		case 8:
			activity.updateMenuFragment();
			break;
		case 16:
			// The poll normally repeats every second. It waits five seconds while bleStatus is 1.
			long deviceScanTime = 1000L;
			// With neither the audio link nor BLE connected, the disconnected layout is shown.
			if(MainActivity.audioStatus==0 && MainActivity.bleStatus==0){
				activity.deviceTypeImage.setVisibility(View.GONE);
				activity.deviceTypeImage.setBackgroundColor(16777215);
				activity.disconnectLayout.setVisibility(View.VISIBLE);
				activity.readyLayout.setVisibility(View.GONE);
				activity.waitLayout.setVisibility(View.GONE);
			}
			if(MainActivity.deviceType==ConnectType.Audio && MainActivity.audioStatus==1){
				activity.deviceTypeImage.setBackgroundResource(R.drawable.device_audio_warning);
				activity.deviceTypeImage.setVisibility(View.VISIBLE);
			}
			 switch(MainActivity.bleStatus){
			 case 0:
				 // While bleStatus is 0 or 2, the reconnect counter is kept at COMMAND_RESET. A
				 // scan is started for status 0.
				 activity.connectPollCount = HexCommands.COMMAND_RESET;
				 activity.setScanning(true);
				 break;
			 case 2:
				 activity.connectPollCount = HexCommands.COMMAND_RESET;
				 break;
			 case 1:
				// Without Bluetooth support, the state returns to 0 and the rest of this branch is
				// skipped, so the counter is not advanced.
				if(!activity.bluetoothSupported){
					activity.selectDeviceState(0);
					break;
				}
				activity.deviceTypeImage.setVisibility(View.VISIBLE);
				activity.deviceTypeImage.setBackgroundResource(R.drawable.device_bluetooth);
				// Each poll in status 1 adds one to connectPollCount. Once the count passes
				// BIXING_COLLECT, the state goes back to 0 and the service is released, so the
				// next poll scans again.
				if(activity.connectPollCount>HexCommands.BIXING_COLLECT){
					DebugLog.log(MainActivity.logTag, "restart---------------------------device");
					activity.selectDeviceState(0);
					activity.releaseService();	
				}
				deviceScanTime = 5000L;
				activity.connectPollCount = activity.connectPollCount + 1;
				activity.setScanning(false);				
				break;
			 default:
				 break;
			 }
			 DebugLog.log(MainActivity.logTag, "---------------------------scan device status="+MainActivity.bleStatus);
			// The next poll is always scheduled, so this loop runs until the message is removed
			// from the queue.
			sendEmptyMessageDelayed(16, deviceScanTime);
			break;
		case 17:
			activity.commandState = HexCommands.COMMAND_RESET;
			// Receiving a result ends the pending command and clears the test start time.
			MainActivity.startTime = HexCommands.COMMAND_RESET;
			String response = (String)msg.obj;
			// two-byte sensor value, low byte first
			int low = HexUtil.hexToInt(response.substring(26,28));
			int high = HexUtil.hexToInt(response.substring(28,30));
			// Readings of 8 or less count as zero. For example, low "34" and high "01" give
			// 1*256+52 = 308.
			long sensorValue = (high*256+low)<=8?0:(high*256+low);
			// The value is divided by 1000 and then by eliminationRate to give hours. The fraction
			// becomes minutes, so 1.75 hours shows as 1 hour 45 minutes.
			double hours = (sensorValue/1000.00)/HexCommands.eliminationRate;
			int hour =(int)hours;
			int minute = (int)((hours-hour)*60);
			HexCommands.soberTimeText = hour+activity.getResources().getString(R.string.test_hours)+" "+minute+activity.getResources().getString(R.string.test_mins);
			// The legal limit is subtracted in the same thousandths as the sensor value, so
			// a result of zero or less is shown as 0 hours 0 minutes.
			double result =((sensorValue/1000.00)-activity.getLegalLimit()/1000.00)/HexCommands.eliminationRate;
			// The minutes are truncated, not rounded, just as they are for the sober time.
			if(result>0){
				int lastHour = (int)result;
				int lastMinute = (int)((result-lastHour)*60);
				HexCommands.limitTimeText = lastHour+activity.getResources().getString(R.string.test_hours)+" "+lastMinute+activity.getResources().getString(R.string.test_mins);
			}else{
				HexCommands.limitTimeText = 0+activity.getResources().getString(R.string.test_hours)+" "+0+activity.getResources().getString(R.string.test_mins);
			}
			// The unit comes from settings and defaults to 1 when unset.
			activity.sensorData.setValue(sensorValue);
			activity.sensorData.setTime(System.currentTimeMillis());
			activity.sensorData.setUnit(SettingsStore.getInt(activity, "setting_alcohol_value_unit", 1));
			activity.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST_RESULT, activity.sensorData);
			activity.updateMenuFragment();
			break;
		case 18:
			activity.broadcastType( HomeFragment.ACTION_ALCOHOL_TEST_TIMEOUT);
			// Built anew each time, as the low-battery popup shares this field with another text.
			activity.warningPopup = new InputPopupWindow(activity, activity.mainFragmentView, 4, 
					activity.getResources().getString(R.string.popupwindow_warning), activity.getResources().getString(R.string.main_alcohol_blow_timeout));
			activity.warningPopup.show();
			break;
		case 19:
			// An interrupt also frees the command state and uses its own popup field, separate
			// from warningPopup.
			activity.commandState = HexCommands.COMMAND_RESET;
			activity.broadcastType( HomeFragment.ACTION_ALCOHOL_TEST_TIMEOUT);
			activity.interruptPopup = new InputPopupWindow(activity, activity.mainFragmentView, 4, 
					activity.getResources().getString(R.string.popupwindow_warning), activity.getResources().getString(R.string.setting_popup_alcohol_interrupt));
			activity.interruptPopup.show();
			break;
		case 21:
			// An audio result keeps whatever value sensorData already holds; only the MAC, time
			// and unit are set here.
			activity.sensorData.setMac("audio");
			activity.sensorData.setTime(System.currentTimeMillis());
			activity.sensorData.setUnit(SettingsStore.getInt(activity, "setting_alcohol_value_unit", 1));
			activity.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST_RESULT, activity.sensorData);
			activity.updateMenuFragment();
			break;
		case 22:
			String text = (String)msg.obj;
			// Empty or null texts are dropped, so no empty toast is shown.
			if(!StringUtil.isEmpty(text)){
				ToastUtil.showMessage(activity, text);
			}
			break;
		}
	}
}

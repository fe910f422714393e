/*
 * Turns broadcasts, keyed by the "type" extra, into messages for the activity's handler. Test
 * start becomes 4, test cancel becomes 5, a device-mode value becomes 7 with a String, and a
 * device-id update becomes 6 with an AlcoholDevice. Any other type is ignored.
 */
package com.obroria.alcohol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.obroria.alcohol.model.AlcoholDevice;

	// 广播接收器
class MainBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;
		
	MainBroadcastReceiver(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String type = bundle.getString("type");
		if (MainActivity.actionTestAlcohol.equals(type)) {
			activity.handler.sendEmptyMessage(4);
		} else if(MainActivity.actionCancelTestAlcohol.equals(type)){
			activity.handler.sendEmptyMessage(5);
		}else if(MainActivity.actionDeviceMode.equals(type)){
			if(bundle!=null){
				Message msg = new Message();
				// If no "value" string is present, the mode sent on is "00".
				msg.obj = bundle.getString("value","00");
				msg.what = 7;
				activity.handler.sendMessage(msg);
			}
		}else if(MainActivity.actionDeviceId.equals(type)){
			if(bundle!=null){
				AlcoholDevice device = (AlcoholDevice)bundle.getSerializable("value");
				Message msg = new Message();
				msg.obj = device;
				msg.what = 6;
				activity.handler.sendMessage(msg);
				
			}
		}
	}
}

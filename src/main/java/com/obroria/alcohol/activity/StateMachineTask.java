/*
 * Runs a polling loop on a background thread that advances one of two state machines kept in
 * MainActivity every 50 ms while its active flag stays true. For audio devices it reads the shared
 * static deviceState together with the activity's recentValues and peakValues. It moves between
 * four audio states by checking isStableRange bands, and at the end of a test it computes the
 * shown value and the sober times. For Bluetooth devices it takes one queued response from
 * pendingList per pass and, keyed on commandState, either sends the next command through
 * sendCommand or posts the reply to the activity's handler. When no response is handled on a pass,
 * a timeout check resets commandState after a test reply fails to arrive in time.
 */
package com.obroria.alcohol.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Message;

import com.obroria.alcohol.R;
import com.obroria.alcohol.fragment.HomeFragment;
import com.obroria.alcohol.util.ConnectType;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.HexUtil;
import com.obroria.alcohol.util.TestState;

import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Background loop that drives the audio measurement state machine and handles
 * the Bluetooth command responses while the activity is active.
 */
class StateMachineTask extends AsyncTask<Void, Void, String> {

    /**
     * Holds all the state this loop reads and writes; the loop ends when this activity's active
     * flag turns false.
     */
    final MainActivity activity;

    StateMachineTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Always returns null once activity.active is false; all work is done through side effects on
     * MainActivity and its handler.
     */
    @Override
    protected String doInBackground(Void... params) {
        while (activity.active) {
            MainActivity me = activity;
            // Audio states advance only once recentValues holds more than HexCommands.ZERO
            // readings, so the stability checks below have samples to judge.
            if (MainActivity.deviceType == ConnectType.Audio && me.recentValues.size() > HexCommands.ZERO) {
                switch (MainActivity.deviceState) {
                    // Three checks run in order, and only the first that holds acts. The first is
                    // isStableRange(1020, 3000, 8) after more than 10 s since resultMillis, which
                    // shows the battery message and restarts that 10 s window. The second is
                    // isStableRange(3490, 4000, 4), which moves to STATUS_READY. The third is
                    // isStableRange(990, 1010, 8), which moves straight to TEST_READY and
                    // broadcasts sensorData.
                    case 20624: // STATUS_UNKNOW
                        DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=STATUS_UNKNOW");
                        if (System.currentTimeMillis() - me.resultMillis > 10000 && me.isStableRange(1020f, 3000f, 8)) {
                            me.resultMillis = System.currentTimeMillis();
                            if (me.isAppOnTop()) me.showMessage(me.getResources().getString(R.string.main_operation_invalid_bettery));
                        } else if (me.isStableRange(3490f, 4000f, 4)) {
                            me.resultMillis = System.currentTimeMillis();
                            MainActivity.deviceState = 24720;
                            // selectDeviceState(2) is called only when audioStatus equals 1; any
                            // other value is left untouched.
                            if (MainActivity.audioStatus == 1) me.selectDeviceState(2);
                        } else if (me.isStableRange(990f, 1010f, 8)) {
                            me.startMillis = System.currentTimeMillis();
                            MainActivity.deviceState = 28816;
                            if (MainActivity.audioStatus == 1) me.selectDeviceState(2);
                            me.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST, me.sensorData);
                        }
                        break;
                    case 24720: // STATUS_READY
                        DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=STATUS_READY");
                        // resetIfInvalid is checked first here and in the two later states; when
                        // it returns true, the pass ends without any other check.
                        if (me.resetIfInvalid()) {
                            DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=error");
                            break;
                        }
                        // Uses the same 10 s guard as STATUS_UNKNOW, but here selectDeviceState(1)
                        // is called only when audioStatus is 2 and the app is on top.
                        if (System.currentTimeMillis() - me.resultMillis > 10000 && me.isStableRange(1020f, 3000f, 8)) {
                            me.resultMillis = System.currentTimeMillis();
                            if (me.isAppOnTop()) {
                                if (MainActivity.audioStatus == 2) me.selectDeviceState(1);
                                me.showMessage(me.getResources().getString(R.string.main_operation_invalid_bettery));
                            }
                        } else {
                            // The device status is broadcast only when the last status broadcast differs from
                            // audioStatus, so an unchanged status is not rebroadcast every 50 ms.
                            if (HexCommands.deviceStatus != MainActivity.audioStatus) me.broadcastIntValue(HomeFragment.ACTION_DEVICE_STATUS, MainActivity.audioStatus);
                            // At most one transition happens per pass: the 2700 to 3200 band
                            // records lastMillis and jumps straight to TEST_VALUE, otherwise the
                            // 990 to 1010 band goes to TEST_READY.
                            if (me.isStableRange(2700f, 3200f, 4)) {
                                me.lastMillis = System.currentTimeMillis();
                                MainActivity.deviceState = 37008;
                            } else if (me.isStableRange(990f, 1010f, 8)) {
                                me.broadcastSensorValue(HomeFragment.ACTION_ALCOHOL_TEST, me.sensorData);
                                me.startMillis = System.currentTimeMillis();
                                MainActivity.deviceState = 28816;
                            }
                        }
                        break;
                    case 28816: // TEST_READY
                        DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=TEST_READY");
                        if (me.resetIfInvalid()) {
                            DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=error");
                            break;
                        }
                        // measureStatus and the on-top message are set again on every 50 ms pass
                        // spent in this state, not only on entry.
                        me.measureStatus = TestState.START;
                        if (me.isAppOnTop())
                            me.showMessage(me.getResources().getString(R.string.home_bixing_test));
                        if (HexCommands.deviceStatus != MainActivity.audioStatus) me.broadcastIntValue(HomeFragment.ACTION_DEVICE_STATUS, MainActivity.audioStatus);
                        // Within this case, only the 2700 to 3200 band moves TEST_READY forward.
                        if (me.isStableRange(2700f, 3200f, 4)) {
                            me.lastMillis = System.currentTimeMillis();
                            MainActivity.deviceState = 37008;
                        }
                        break;
                    case 37008: // TEST_VALUE
                        DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=TEST_VALUE");
                        if (me.isAppOnTop()) me.showMessage(me.getResources().getString(R.string.home_Calculation));
                        if (me.resetIfInvalid()) {
                            DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=error");
                            break;
                        }
                        // FNIISH is set on each pass in this state, before any result has been
                        // taken.
                        me.measureStatus = TestState.FNIISH;
                        // The result is taken only when peakValues has more than ZERO entries
                        // and the signal has returned to the 3490 to 4000 ready band.
                        boolean end = me.peakValues.size() > HexCommands.ZERO && me.isStableRange(3490f, 4000f, 4);
                        if (end) {
                            DebugLog.log(MainActivity.logTag, "-------------------------------------------audio status=TEST_VALUE ----------------- result");

                            float max = Collections.max(me.peakValues);
                            // Peaks at or below 1080 are clamped to 1000, so they read as 0; a
                            // peak of 1050 gives 0, while a peak of 3000 gives (2000) / 10 = 200.
                            if (max <= 1080f) max = 1000f;
                            me.sensorData.setValue((long) (max - 1000) / 10);
                            // The calculation is float until it divides by eliminationRate. A peak of
                            // 3000 gives 2000 / 10 / 1000 = 0.2 before the elimination rate is
                            // applied.
                            double hours = (max - 1000) / 10 / 1000 / HexCommands.eliminationRate;
                            // Whole hours and leftover minutes are split off; 2.5 hours gives h =
                            // 2 and m = 30.
                            int h = (int) hours;
                            int m = (int) ((hours - (double) h) * 60);
                            Resources res = me.getResources();
                            // soberTimeText uses the full value, while limitTimeText below uses
                            // the value after the legal limit is removed.
                            HexCommands.soberTimeText = h + res.getString(R.string.test_hours) + " " + m + res.getString(R.string.test_mins);
                            // The same value has the legal limit (per 1000) subtracted; a
                            // non-positive result is shown as 0 h 0 min.
                            hours = ((max - 1000) / 10 / 1000 - me.getLegalLimit() / 1000.0) / HexCommands.eliminationRate;
                            if (hours > 0) {
                                h = (int) hours;
                                m = (int) ((hours - (double) h) * 60);
                                HexCommands.limitTimeText = h + res.getString(R.string.test_hours) + " " + m + res.getString(R.string.test_mins);
                            } else {
                                HexCommands.limitTimeText = 0 + res.getString(R.string.test_hours) + " " + 0 + res.getString(R.string.test_mins);
                            }
                            // Message 21 is posted only after both time texts are written, so the
                            // handler reads the updated HexCommands fields.
                            me.handler.sendEmptyMessage(21);

                            // After a result, the machine returns to STATUS_READY and resultMillis
                            // restarts the 10 s battery window. Both sample deques are cleared and
                            // replaced, so the next test starts from empty collections.
                            MainActivity.deviceState = 24720;
                            me.resultMillis = System.currentTimeMillis();
                            me.recentValues.clear();
                            me.recentValues = new ConcurrentLinkedDeque<>();
                            me.peakValues.clear();
                            me.peakValues = new ConcurrentLinkedDeque<>();
                            me.measureStatus = TestState.UNKNOW;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Only one Bluetooth response is handled per pass, so a queue of several takes several
            // 50 ms passes to drain.
            if (MainActivity.deviceType == ConnectType.Bluetooth && MainActivity.deviceType != ConnectType.Audio
                    && me.pendingList.size() > HexCommands.ZERO) {
                String response = (String) me.pendingList.removeFirst();
                // Only complete frames (68 ... 16) are handled
                if (response.startsWith("68") && response.endsWith("16") && response.length() >= 26) {
                    // commandState holds the number passed with the last command. Replies drive
                    // the chain 767, 1279, 400, 511, then 1168, each case calling sendCommand with
                    // the next number; 912 and 656 only report replies.
                    switch (me.commandState) {
                        case 767:
                            if (response.length() >= 26) {
                                // Characters 2 to 13 of the frame, six bytes in hex, become the
                                // device id that every later command in the chain is built from.
                                me.alcoholDevice.setDeviceId(response.substring(2, 14));
                                me.sendCommand(me.alcoholDevice.getUuid(), 1279, HexCommands.buildQueryCommand(me.alcoholDevice.getDeviceId()));
                            } else if (response.length() >= 18 && "84".equals(response.substring(16, 18))) {
                                me.deviceProvider.updateDevice(me.alcoholDevice);
                            }
                            break;
                        case 1279:
                            me.sendCommand(me.alcoholDevice.getUuid(), 400, HexCommands.buildSyncCommand(me.alcoholDevice.getDeviceId()));
                            break;
                        case 400:
                            // The sync status is the byte two bytes before the end of the frame; a
                            // frame ending in 00AB16 gives 0.
                            char syncStatus = (char) Integer.parseInt(response.substring(response.length() - 6, response.length() - 4), 16);
                            // A status of 0 sets device state 2, sends the timed command, then
                            // sleeps 2 s before marking the connection up; any other status sets
                            // device state 0 and marks it down.
                            if (syncStatus <= 0) {
                                me.selectDeviceState(2);
                                me.sendCommand(me.alcoholDevice.getUuid(), 511, HexCommands.buildTimedCommand(me.alcoholDevice.getDeviceId()));
                                try {
                                    // This sleep stalls the whole loop, so no audio step, queued
                                    // response or timeout is handled for those 2 s.
                                    Thread.sleep(2000);
                                } catch (Exception ie) {
                                }
                                MainActivity.connected = true;
                                MainActivity.resumed = false;
                                MainActivity.lastDetectTime = System.currentTimeMillis();
                            } else {
                                me.selectDeviceState(0);
                                MainActivity.connected = false;
                            }
                            break;
                        case 511:
                            me.sendCommand(me.alcoholDevice.getUuid(), 1168, HexCommands.buildCountCommand(me.alcoholDevice.getDeviceId()));
                            break;
                        case 1168:
                            // Only replies with 0490 at characters 22 to 25 are used; any other
                            // reply leaves commandState at 1168 to wait for the next one.
                            if ("0490".equals(response.substring(22, 26))) {
                                int lowByte = HexUtil.hexToInt(response.substring(26, 28));
                                int highByte = HexUtil.hexToInt(response.substring(28, 30));
                                // The level is two bytes with the low byte first, so a low byte of
                                // 44 and a high byte of 1 give 44 + 1 * 256 = 300.
                                MainActivity.batteryLevel = lowByte + highByte * 256;
                                // The battery is low while the count stays below 20.
                                me.batteryLow = MainActivity.batteryLevel < 20;
                                me.handler.sendEmptyMessage(8);
                                // Resetting commandState ends the chain of follow-up commands, so
                                // later replies no longer trigger sendCommand here.
                                me.commandState = HexCommands.ZERO;
                            }
                            break;
                        case 912:
                            // A 912 reply is forwarded as message 17 with the whole frame only
                            // when it carries 0390; commandState is left unchanged.
                            if ("0390".equals(response.substring(22, 26))) {
                                Message message = new Message();
                                message.obj = response;
                                message.what = 17;
                                me.handler.sendMessage(message);
                            }
                            break;
                        case 656:
                            if ("0290".equals(response.substring(22, 26))) {
                                // Status 01 or 02 sets END and 05 sets FNIISH. Status 03 posts
                                // message 19 with the frame and sets REFUSE, and any other code
                                // changes nothing.
                                String statusCode = response.substring(26, 28);
                                if ("01".equals(statusCode) || "02".equals(statusCode)) {
                                    me.measureStatus = TestState.END;
                                } else if ("05".equals(statusCode)) {
                                    me.measureStatus = TestState.FNIISH;
                                } else if ("03".equals(statusCode)) {
                                    Message message = new Message();
                                    message.obj = response;
                                    message.what = 19;
                                    me.handler.sendMessage(message);
                                    me.measureStatus = TestState.REFUSE;
                                }
                            } else if ("0390".equals(response.substring(22, 26))) {
                                Message message = new Message();
                                message.obj = response;
                                message.what = 17;
                                me.handler.sendMessage(message);
                                me.measureStatus = TestState.RESULT;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (me.commandState == 656 && MainActivity.startTime > HexCommands.ZERO
                    && System.currentTimeMillis() > MainActivity.startTime + MainActivity.timeoutMillis) {
                me.commandState = HexCommands.ZERO;
                MainActivity.startTime = HexCommands.ZERO;
                me.measureStatus = TestState.TIMEOUT;
                me.handler.sendEmptyMessage(18);
            }
            try {
                Thread.sleep(50);
                // cancel is requested as soon as active is false, but the while condition alone
                // decides when the loop stops; an interrupted sleep is only printed.
                if (!me.active) cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

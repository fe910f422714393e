/*
 * Runnable that sends the handshake command to the current device once that device has a UUID.
 */
package com.obroria.alcohol.activity;

import com.obroria.alcohol.util.HexCommands;
import com.obroria.alcohol.util.StringUtil;

class SendCommandRunnable implements Runnable {

    final MainActivity activity;

    SendCommandRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing when there is no device or when StringUtil.isEmpty reports its UUID as
        // empty.
        if (activity.alcoholDevice != null
                && !StringUtil.isEmpty(activity.alcoholDevice.getUuid())) {
            activity.sendCommand(activity.alcoholDevice.getUuid(),
                    767,
                    HexCommands.getHandshakeCommand());
        }

    }

}

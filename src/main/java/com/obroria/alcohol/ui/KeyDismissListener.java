/*
 * Closes the popup on the first press of the back key; key-up and auto-repeat events are ignored.
 */
package com.obroria.alcohol.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 按返回键关闭界面
 */
class KeyDismissListener implements View.OnKeyListener {

    final InputPopupWindow popup;

    KeyDismissListener(InputPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0) {
            popup.dismiss();
        }
        // Returning false leaves the event unconsumed, so other handlers still see it.
        return false;
    }
}

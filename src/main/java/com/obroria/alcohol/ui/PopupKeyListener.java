/*
 * Limits typing in the device-id box to ASCII letters and digits through NumberKeyListener's
 * accepted-character filter. It reports a plain text input type so that the soft keyboard shows
 * letters.
 */
package com.obroria.alcohol.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener of the device-id box: letters and digits only.
 */
class PopupKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    final InputPopupWindow popup;

    PopupKeyListener(InputPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}

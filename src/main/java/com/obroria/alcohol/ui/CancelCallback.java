/*
 * Notified when the input popup's cancel button is pressed.
 */
package com.obroria.alcohol.ui;

/**
 * 通用输入框的回调类
 */
public interface CancelCallback {

    void onCancel();
}

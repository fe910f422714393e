/*
 * Receives the text entered in the input popup when submitted.
 */
package com.obroria.alcohol.ui;

public interface InputCallback {

    void onInput(String input);
}

/*
 * Callback that reports a single on/off state change to its implementer.
 */
package com.obroria.alcohol.a;

public interface OnChangeListener {

    public void onChanged(boolean on);
}

/*
 * Hands same-process clients the BluetoothLeService instance that created it, through onBind.
 */
package com.obroria.alcohol.service;

import android.os.Binder;

public class LocalBinder extends Binder
{
  final BluetoothLeService service;

  public LocalBinder(BluetoothLeService paramBluetoothLeService)
  {
    this.service = paramBluetoothLeService;
  }

  public BluetoothLeService getService()
  {
    return this.service;
  }
}

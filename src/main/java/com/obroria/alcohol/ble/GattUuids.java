package com.obroria.alcohol.ble;

/**
 * The breathalyzer's serial service and characteristic, and the standard client-config
 * descriptor.
 */
public class GattUuids
{
  /**
   * The 16-bit ids 0xFFE0 and 0xFFE1 written out in the Bluetooth base UUID.
   */
  public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
  public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
  public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}

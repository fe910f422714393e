/*
 * Thin wrappers that send a message to Android's log at info or debug level, or to standard
 * output.
 */
package com.obroria.alcohol.util;

import android.util.Log;

public class DebugLog
{
  public static void log(String tag, String msg)
  {
    Log.i(tag, msg);
  }

  public static void debug(String tag, String msg)
  {
    Log.d(tag, msg);
  }

  public static void print(String msg)
  {
    System.out.println(msg);
  }
}

package com.obroria.alcohol.util;

import android.util.Log;

public class DebugLog
{
  public static void log(String paramString1, String paramString2)
  {
    Log.i(paramString1, paramString2);
  }

  public static void debug(String paramString1, String paramString2)
  {
    Log.d(paramString1, paramString2);
  }

  public static void print(String paramString)
  {
    System.out.println(paramString);
  }
}

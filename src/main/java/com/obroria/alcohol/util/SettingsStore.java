/*
 * Every accessor reads or writes the private SharedPreferences file "settings". Getters return the
 * given default when the key is missing. Setters use commit(), which writes to disk before it
 * returns and blocks the calling thread until then. Its success flag is ignored. Reading a key
 * with a getter of another type than the one it was stored with throws ClassCastException.
 */
package com.obroria.alcohol.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SettingsStore
{
  private static SharedPreferences prefs(Context context)
  {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public static int getInt(Context context, String key, int defValue)
  {
    return prefs(context).getInt(key, defValue);
  }

  /**
   * commit() is synchronous, so a later read in the same process sees the value at once.
   */
  public static void setInt(Context context, String key, int value)
  {
    prefs(context).edit().putInt(key, value).commit();
  }

  public static String getString(Context context, String key, String defValue)
  {
    return prefs(context).getString(key, defValue);
  }

  public static void putString(Context context, String key, String value)
  {
    prefs(context).edit().putString(key, value).commit();
  }

  public static boolean getBoolean(Context context, String key, boolean defValue)
  {
    return prefs(context).getBoolean(key, defValue);
  }

  public static void setBoolean(Context context, String key, boolean value)
  {
    prefs(context).edit().putBoolean(key, value).commit();
  }
}

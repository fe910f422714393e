package com.obroria.alcohol.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SettingsStore
{
  private static SharedPreferences prefs(Context paramContext)
  {
    return paramContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public static int getInt(Context paramContext, String paramString, int paramInt)
  {
    return prefs(paramContext).getInt(paramString, paramInt);
  }

  public static void setInt(Context paramContext, String paramString, int paramInt)
  {
    prefs(paramContext).edit().putInt(paramString, paramInt).commit();
  }

  public static String getString(Context paramContext, String paramString1, String paramString2)
  {
    return prefs(paramContext).getString(paramString1, paramString2);
  }

  public static void putString(Context paramContext, String paramString1, String paramString2)
  {
    prefs(paramContext).edit().putString(paramString1, paramString2).commit();
  }

  public static boolean getBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    return prefs(paramContext).getBoolean(paramString, paramBoolean);
  }

  public static void setBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    prefs(paramContext).edit().putBoolean(paramString, paramBoolean).commit();
  }
}

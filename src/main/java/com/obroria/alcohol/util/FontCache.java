/*
 * Loads each font file from assets/fonts once and returns the same Typeface for later requests
 * with that name. The map is static, so loaded fonts stay for the life of the process.
 */
package com.obroria.alcohol.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache
{
  private static final Map typefaceCache = new HashMap();

  public static Typeface getTypeface(Context paramContext, String paramString)
  {
    Typeface localTypeface = (Typeface)typefaceCache.get(paramString);
    if (localTypeface == null)
    {
      localTypeface = Typeface.createFromAsset(paramContext.getAssets(), "fonts/" + paramString);
      typefaceCache.put(paramString, localTypeface);
    }
    return localTypeface;
  }
}

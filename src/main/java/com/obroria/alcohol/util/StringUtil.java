/*
 * Empty checks that also count the literal text "null" as empty.
 */
package com.obroria.alcohol.util;

public class StringUtil
{
  public static boolean isEmpty(CharSequence paramCharSequence)
  {
    // Only a String equal to "null" matches here; a StringBuilder holding "null" is not empty.
    return (paramCharSequence == null) || (paramCharSequence.length() == 0) || ("null".equals(paramCharSequence));
  }

  public static boolean isEmpty(String paramString)
  {
    return (paramString == null) || (paramString.length() == 0) || ("null".equals(paramString));
  }
}

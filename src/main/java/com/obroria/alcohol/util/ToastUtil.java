package com.obroria.alcohol.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
  private static Toast toast;

  /**
   * Reuses one Toast so repeated calls replace the text rather than stacking; it is made with the
   * application context, so it keeps no activity alive. This overload uses the long duration.
   */
  public static void showMessage(Context context, int resId)
  {
    if (toast == null)
      toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
    else
      toast.setText(resId);
    toast.show();
  }

  /**
   * Same shared Toast with the short duration, but if the toast already exists its original
   * duration stays.
   */
  public static void showMessage(Context context, CharSequence text)
  {
    if (toast == null)
      toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    else
      toast.setText(text);
    toast.show();
  }
}

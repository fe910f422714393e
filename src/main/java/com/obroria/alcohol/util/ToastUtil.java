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
  public static void showMessage(Context context, int paramInt)
  {
    if (toast == null)
      toast = Toast.makeText(context.getApplicationContext(), paramInt, 1);
    else
      toast.setText(paramInt);
    toast.show();
  }

  /**
   * Same shared Toast with the short duration, but if the toast already exists its original
   * duration stays.
   */
  public static void showMessage(Context context, CharSequence paramCharSequence)
  {
    if (toast == null)
      toast = Toast.makeText(context.getApplicationContext(), paramCharSequence, 0);
    else
      toast.setText(paramCharSequence);
    toast.show();
  }
}

package com.obroria.alcohol.util;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;

public class AppUtil
{
  /**
   * Ends the app's process; the platform, not the JVM, takes it down.
   */
  public static void exitApp()
  {
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Redraws the view, or the whole window when the view is null.
   */
  public static void refresh(Activity paramActivity, View paramView)
  {
    if (paramView != null)
      paramView.invalidate();
    else
      paramActivity.getWindow().getDecorView().invalidate();
  }

  /**
   * Pixel height of one line of text at the given size.
   */
  public static int getTextHeight(float paramFloat)
  {
    Paint localPaint = new Paint();
    localPaint.setTextSize(paramFloat);
    Paint.FontMetrics localFontMetrics = localPaint.getFontMetrics();
    return (int) Math.ceil(localFontMetrics.descent - localFontMetrics.ascent);
  }
}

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
    // No lifecycle callback such as onPause or onDestroy runs first.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Redraws the view, or the whole window when the view is null.
   */
  public static void refresh(Activity activity, View view)
  {
    if (view != null)
      view.invalidate();
    else
      activity.getWindow().getDecorView().invalidate();
  }

  /**
   * Pixel height of one line of text at the given size.
   */
  public static int getTextHeight(float textSize)
  {
    // A default Paint, so the height is that of the default typeface, not the caller's.
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // ascent is negative, so descent - ascent is the full line height; rounded up to whole pixels.
    return (int) Math.ceil(metrics.descent - metrics.ascent);
  }
}

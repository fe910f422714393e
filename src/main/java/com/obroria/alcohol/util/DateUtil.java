/*
 * Turns epoch milliseconds into day or hour bounds and into formatted strings, using the device's
 * default time zone and locale. Bounds are found by setting clock fields on a Date, or on a
 * java.sql.Time for the hour methods, and reading getTime back. A new SimpleDateFormat is made on
 * every call.
 */
package com.obroria.alcohol.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil
{
  /**
   * Example: with days = 1, 86,400,000 ms are subtracted before the time is moved to midnight.
   */
  public static long startOfDayOffset(long millis, long days)
  {
    // Moves back days whole days, then clears the local time fields and the milliseconds.
    Date localDate = new Date(millis - days * DateUtils.DAY_IN_MILLIS);
    localDate.setHours(0);
    localDate.setMinutes(0);
    localDate.setSeconds(0);
    return localDate.getTime() / 1000L * 1000L;
  }

  public static String formatDateTime(long paramLong)
  {
    // Z appends the numeric zone offset, such as +0000.
    return new SimpleDateFormat("yyyy-MM-dd HH:mmZ").format(new Date(paramLong));
  }

  public static String formatSecondsTime(long paramLong)
  {
    // Two digits each for second, minute, hour, day, month and year, smallest unit first; 14:05:09
    // makes the text start "090514". buildTimedCommand appends this text to a frame.
    return new SimpleDateFormat("ssmmHHddMMyy").format(new Date(paramLong));
  }

  public static String formatShortDate(long paramLong)
  {
    return new SimpleDateFormat("yy-MM-dd").format(new Date(paramLong));
  }

  public static String formatMonthDay(long paramLong)
  {
    return new SimpleDateFormat("MM-dd").format(new Date(paramLong));
  }

  public static String formatAmPm(long paramLong)
  {
    // Gives only the locale's AM/PM marker.
    return new SimpleDateFormat("aa").format(new Date(paramLong));
  }

  public static String formatHourMinute(long paramLong)
  {
    return new SimpleDateFormat("HH:mm").format(new Date(paramLong));
  }

  public static long startOfHour(long paramLong)
  {
    // Clears minutes, seconds and milliseconds, keeping the hour.
    Time localTime = new Time(paramLong);
    localTime.setMinutes(0);
    localTime.setSeconds(0);
    return localTime.getTime() / 1000L * 1000L;
  }

  /**
   * Sets the clock to 23:59:59 of the same local day and keeps the milliseconds, so 10:30:15.250
   * becomes 23:59:59.250.
   */
  public static long endOfHour(long paramLong)
  {
    Time localTime = new Time(paramLong);
    localTime.setHours(23);
    localTime.setMinutes(59);
    localTime.setSeconds(59);
    return localTime.getTime();
  }

  public static long startOfDay(long paramLong)
  {
    Date localDate = new Date(paramLong);
    localDate.setHours(0);
    localDate.setMinutes(0);
    localDate.setSeconds(0);
    // Milliseconds are cleared too, so the start is midnight itself.
    return localDate.getTime() / 1000L * 1000L;
  }

  public static long endOfDay(long paramLong)
  {
    Date localDate = new Date(paramLong);
    localDate.setHours(23);
    localDate.setMinutes(59);
    localDate.setSeconds(59);
    // Unlike startOfDay, this keeps the milliseconds, so the result can fall after 23:59:59.000.
    return localDate.getTime();
  }

  public static String formatMinute(long paramLong){
	  return new SimpleDateFormat("mm").format(new Date(paramLong));
  }
}

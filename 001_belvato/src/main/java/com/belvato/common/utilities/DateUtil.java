package com.belvato.common.utilities;

import com.belvato.common.UtilRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * DateUtil utility class. Contains Basic Utilitie methods to manipulate dates.
 *
 *
 *
 */


public class DateUtil
{


  /**
   * Used to prevent instantiation of the class.
   */
  private DateUtil()
  {}

  /**
   * Convert String to a date based on format passed.
   *
   * @param dateString String date.
   * @param dateFormat Format for the date.
   */
  public static Date toDate(String dateString, String dateFormat)
  {
    SimpleDateFormat df = new SimpleDateFormat(dateFormat);

    df.setLenient(false);

    try
    {
      return df.parse(dateString);
    }
    catch (ParseException pe)
    {
      throw new UtilRuntimeException("Parse exception thrown while trying to parse String to date" + pe.getMessage());
    }
  }

  /**
   * Convert a data to a string based on the format provided.
   *
   * @param date Date to be converted.
   * @param format String format of the date.
   */
  public static String toString(Date date, String format)
  {
    String formatedDate = null;
    SimpleDateFormat df = new SimpleDateFormat(format);

    df.setLenient(false);
    formatedDate = df.format(date);

    return formatedDate;
  }

  /**
   * Calculate the number of months between two dates.
   */
  public static double monthsBetween(Date startDate, Date endDate)
  {
    Calendar startCal = Calendar.getInstance();

    startCal.setTime(startDate);

    Calendar endCal = Calendar.getInstance();

    endCal.setTime(endDate);

    return endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH)
        + ((endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) * 12);
  }

  /**
   * Calculate the number of days between two dates.
   */
  public static double daysBetween(Date startDate, Date endDate)
  {
    double millis = 86400000d;

    Calendar cal = new GregorianCalendar(TimeZone.getDefault());

    cal.setTime(startDate);

    long date1InMillis = cal.getTime().getTime();

    cal.setTime(endDate);

    long date2InMillis = cal.getTime().getTime();

    long millisInBetween = date2InMillis - date1InMillis;

    return millisInBetween / millis;

  }

  /**
   * Get the last day of the month of the given date.
   */
  public static Date lastDay(Date date)
  {
    Calendar cal = new GregorianCalendar(TimeZone.getDefault());

    cal.setTime(date);

    int maxDay = cal.getActualMaximum(Calendar.DATE);

    cal.set(Calendar.DATE, maxDay);

    return cal.getTime();
  }

  /**
   * Add or sinbtract days from the given date.
   */
  public static Date addDays(Date date, int days)
  {
    Calendar cal = new GregorianCalendar(TimeZone.getDefault());

    cal.setTime(date);
    cal.add(Calendar.DATE, days);

    return cal.getTime();
  }

  /**
   * Add or subtract months from the given date.
   */
  public static Date addMonths(Date date, int months)
  {
    Calendar cal = new GregorianCalendar(TimeZone.getDefault());

    cal.setTime(date);
    cal.add(Calendar.MONTH, months);

    return cal.getTime();
  }

  /**
   * Removes the time component from a java.util.Date.
   *
   * @param date The date to convert.
   *
   * @return The converted date.
   *
   */
  public static Date trunc(Date date)
  {
    String dateString = toString(date, "dd-MM-yyyy");
    return toDate(dateString, "dd-MM-yyyy");
  }

  /**
   * Determines if a String is a date.
   *
   * @param date The date to check.
   */
  public static final boolean isDateString(String date)
  {
    boolean isValid = false;

    SimpleDateFormat df4 = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");

    df2.setLenient(false);
    df4.setLenient(false);

    try
    {
      df2.parse(date);
      isValid = true;
    }
    catch (ParseException pe1)
    {
      try
      {
        df4.parse(date);
        isValid = true;
      }
      catch (ParseException pe2)
      {
      }
    }

    return isValid;
  }
}

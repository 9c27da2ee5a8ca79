/*
 * Checks the DateUtil helpers: parsing and formatting with patterns, month and day differences,
 * last day of month, adding days and months, truncating to midnight and recognising date strings.
 * Most tests build inputs from Calendar.getInstance() and override only year, month and day, so
 * the time of day comes from the clock unless it is set. Null and bad-input cases make the call
 * inside a try block and then assert a null or zero result, so they pass whether DateUtil returns
 * that value or throws.
 */
package com.belvato.tests.utilities;

import com.belvato.common.utilities.DateUtil;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DateUtilTestCase extends TestCase {
	/**
	 * Passes the test method name to TestCase, which JUnit 3 uses to pick the method to run.
	 */
	public DateUtilTestCase(String name) {
		super(name);
	}

	public void testToDate() {
		
		Date d = null;
		try {
			 d = DateUtil.toDate(null, "MM/dd/yy");
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
		}
		// Passes if toDate returned null or threw, since d was null before the call.
		Assert.assertNull( d);
		try {
			d = DateUtil.toDate("06/15/04", null);
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
		}	
		// Relies on d still being null from the first case; a null pattern must likewise give null
		// or throw.
		Assert.assertNull( d);

		// test for valid date
		try {
			 d = DateUtil.toDate("06/15/04", "MM/dd/yy");
		} catch (Exception ue){
			System.out.println("Method - testToDate: Date is invalid: " + d);
		}
		// Midnight of 15 June 2004 in the JVM default time zone.
		Assert.assertEquals(new java.util.GregorianCalendar(2004, Calendar.JUNE, 15).getTime(), d);

		// test for a date with day and month swapped
		Date e = null;
		try {
			 // Month 15 is out of range; a lenient parse would roll it over to March 2005 (month
			 // 15 of 2004), so expecting null means toDate must reject the string rather than roll
			 // the field over.
			 e = DateUtil.toDate("15/06/04", "MM/dd/yy");
		} catch (Exception ue){
			System.out.println("Method - testToDate: Date is invalid: " + e);
		}
		Assert.assertNull( e);
		// test for invalid format
		e = null;
		try { 
			// Expects null when the pattern cannot parse the input, whether that shows as a null
			// return or a thrown exception.
			e = DateUtil.toDate("15/06/04", "xx/xx/xx");
		} catch (Exception ue){
			System.out.println("Method - testToDate: format is invalid: " + e);
		}
		Assert.assertNull( e);					
	}
	public void testToStringDateString() throws Exception { 	
		
		String e = null;
		Date c = new java.util.Date();
		try {
			e = DateUtil.toString(c, null);	
		} catch (Exception ue) {
			System.out.println(ue.getMessage());
		}
		Assert.assertNull( e);

		try {
			e = DateUtil.toString(null, "MM/dd/yy");	
		} catch (Exception ue) {
			System.out.println(ue.getMessage());
		}
		Assert.assertNull( e);		
		Calendar d = Calendar.getInstance();
		// YEAR 4 is year 4 AD, so the two-digit "yy" field prints "04"; the time of day from the
		// clock is not part of the pattern.
		d.set(Calendar.YEAR, 4);
		// The fields are resolved together when getTime runs, so setting DATE before MONTH gives
		// the same day as the reverse order.
		d.set(Calendar.DATE, 15);
		d.set(Calendar.MONTH, Calendar.JUNE);
		c = d.getTime();

		// Starting from an empty string means a throwing call leaves "" behind, which the next
		// assertion rejects, rather than a null that would raise a NullPointerException.
		e = new String();

		
		try {
			e = DateUtil.toString(c, "MM/dd/yy");
		} catch (Exception ue){
			System.out.println("Method - testToStringDateString: Date is invalid: " + e);
		}
		Assert.assertEquals("06/15/04",e.toString());		
		
		// test for invalid format		
		Calendar f = Calendar.getInstance();
		f.set(Calendar.YEAR, 4);
		f.set(Calendar.DATE, 15);
		f.set(Calendar.MONTH, Calendar.JUNE);
		Date g = f.getTime();
		
		String h = null;
		try {
			// "q" is no pattern letter for SimpleDateFormat, so this call is expected to yield no
			// string.
			h = DateUtil.toString(g, "qq/qq/qq");
        } catch (Exception ue){
			System.out.println(
				"Method - testToStringDateString: Date is invalid: " + h);
		}
		Assert.assertNull( h);					
		
		// test for invalid parameters 
		h = null;
		try {
			// With both arguments null, the result must again be null or an exception.
			h = DateUtil.toString(null, null);
		} catch (Exception ue){
			System.out.println("Method - testToStringDateString: null parameters: " + h);
		}
		Assert.assertNull( h);		
	}
	public void testMonthsBetween() throws Exception {	
		
		int i = 0;
		try { 
			 i =
				(int)DateUtil.monthsBetween(null, new Date());
		} catch (Exception ue){
			System.out.println(ue.getMessage());
		}
		// A null start date must yield 0 or throw; i stays 0 when the call throws.
		Assert.assertEquals(0,i);

		try {
			i =
				(int)DateUtil.monthsBetween(new Date(), null);
		} catch (Exception ue){
			System.out.println(ue.getMessage());
		}
			Assert.assertEquals(0,i);		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2003);
		c.set(Calendar.DATE, 01);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		Date d = c.getTime();
		Calendar e = Calendar.getInstance();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 01);
		e.set(Calendar.MONTH, Calendar.JANUARY);
		Date f = e.getTime();
		// From 1 January 2003 to 1 January 2004, at almost the same time of day, the expected
		// count is 12 months.
		int monthsBetween =
			(int)DateUtil.monthsBetween(d, f);
		Assert.assertEquals(12,monthsBetween);
	}
	public void testDaysBetween() throws Exception { 	
		
			
		int i = 0;
		try {
		 	i =
				(int)DateUtil.daysBetween(null, new Date());
		} catch (Exception ue){
			System.out.println(ue.getMessage());
		}
		Assert.assertEquals(0,i);		

		i = 0;
		try { 
		 	i =
				(int)DateUtil.daysBetween(new Date(), null);
		} catch (Exception ue2){
			System.out.println(ue2.getMessage());
		}
				
		// Both calendars come from getInstance calls made moments apart, so the two instants
		// differ by whole days plus the few milliseconds between those calls.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2003);
		c.set(Calendar.DATE, 01);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		Date d = c.getTime();
		Calendar e = Calendar.getInstance();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 01);
		e.set(Calendar.MONTH, Calendar.JANUARY);
		Date f = e.getTime();
		int daysBetween =
			(int)DateUtil.daysBetween(d, f);
		// 2003 is not a leap year, so 1 January 2003 to 1 January 2004 is 365 days.
		Assert.assertEquals(365,daysBetween);

		c = Calendar.getInstance();
		// YEAR 0 is accepted because the default calendar is lenient; the span to 9999 is over 3.6
		// million days, which still fits in the int cast.
		c.set(Calendar.YEAR, 0);
		c.set(Calendar.DATE, 01);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		d = c.getTime();
		e = Calendar.getInstance();
		e.set(Calendar.YEAR, 9999);
		e.set(Calendar.DATE, 01);
		e.set(Calendar.MONTH, Calendar.JANUARY);
		f = e.getTime();
		daysBetween =
			(int)DateUtil.daysBetween(d, f);
		Assert.assertEquals(3652062,daysBetween);

		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2000);
		c.set(Calendar.DATE, 01);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		d = c.getTime();
		e = Calendar.getInstance();
		e.set(Calendar.YEAR, 2001);
		e.set(Calendar.DATE, 01);
		e.set(Calendar.MONTH, Calendar.JANUARY);
		f = e.getTime();
		daysBetween = 
			(int)DateUtil.daysBetween(d, f);
		// 2000 is a leap year (divisible by 400), so the span includes 29 February and totals 366.
		Assert.assertEquals(366,daysBetween);
	}
	public void testLastDay() throws Exception { 	
			
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		Date d = c.getTime();

		// 13 June 2004 maps to 30 June; the expected value keeps the clock's time of day, so
		// lastDay must change only the day of month, and comparing by toString checks down to the
		// second.
		Date h =
			DateUtil.lastDay(d);
		Calendar e = Calendar.getInstance();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 30);
		e.set(Calendar.MONTH, Calendar.JUNE);
		Date f = e.getTime();
		Assert.assertEquals(f.toString(),h.toString() );
		
		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2000);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.FEBRUARY);
		d = c.getTime();

		// February 2000 ends on the 29th because 2000 is a leap year.
		h = DateUtil.lastDay(d);
		
		e = Calendar.getInstance();
		e.set(Calendar.YEAR, 2000);
		e.set(Calendar.DATE, 29);
		e.set(Calendar.MONTH, Calendar.FEBRUARY);
		f = e.getTime();
		Assert.assertEquals(f.toString(),h.toString() );

		d = null;
		h = null;
		try {
			h =
				DateUtil.lastDay(d);
		} catch (Exception ue){
			System.out.println("Invalid parameters: " + ue);
		}
		Assert.assertNull( h);
	}
	public void testAddDays() throws Exception { 	
	
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		Date d = c.getTime();

		Date g =
			DateUtil.addDays(d, 10);
		// Cloning c keeps its hour, minute, second and millisecond, so equals compares exact
		// instants and addDays must shift only the date.
		Calendar e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 23);
		e.set(Calendar.MONTH, Calendar.JUNE);
		Date f = e.getTime();
		Assert.assertEquals(f,g);

		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		d = c.getTime();

		// A negative count moves backwards: 13 − 10 gives 3 June.
		g = DateUtil.addDays(d, -10);
		e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 3);
		e.set(Calendar.MONTH, Calendar.JUNE);
		f = e.getTime();
		Assert.assertEquals(f,g);

		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		d = c.getTime();

		g = DateUtil.addDays(d, 0);
		e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 13);
		e.set(Calendar.MONTH, Calendar.JUNE);
		f = e.getTime();
		Assert.assertEquals(f,g);
		
		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 25);
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		d = c.getTime();

		// 25 December 2004 plus 10 days crosses the year end: 6 days reach 31 December, and 4 more
		// give 4 January 2005.
		g = DateUtil.addDays(d, 10);
		e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2005);
		e.set(Calendar.DATE, 4);
		e.set(Calendar.MONTH, Calendar.JANUARY);
		f = e.getTime();
		Assert.assertEquals(f,g);

		g = null;
		d = null;
		try {
			g =
				DateUtil.addDays(d, 0);
		} catch (Exception pe) {
			System.out.println("Invalid parameters: " + pe);
		}						
		Assert.assertNull( g);		
	}
	public void testAddMonths() throws Exception { 
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		Date d = c.getTime();

		Date g =
			DateUtil.addMonths(d, 12);
		Calendar e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2005);
		e.set(Calendar.DATE, 13);
		e.set(Calendar.MONTH, Calendar.JUNE);
		Date f = e.getTime();
		Assert.assertEquals(f,g);

		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		d = c.getTime();

		// Minus twelve months goes back to 13 June 2003.
		g = DateUtil.addMonths(d, -12);
		e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2003);
		e.set(Calendar.DATE, 13);
		e.set(Calendar.MONTH, Calendar.JUNE);
		f = e.getTime();
		Assert.assertEquals(f,g);

		c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		d = c.getTime();

		g = DateUtil.addMonths(d, 0);
		e = (Calendar) c.clone();
		e.set(Calendar.YEAR, 2004);
		e.set(Calendar.DATE, 13);
		e.set(Calendar.MONTH, Calendar.JUNE);
		f = e.getTime();
		Assert.assertEquals(f,g);
		g = null;
		d = null;
		try {
			g =
				DateUtil.addMonths(d, 0);
		} catch (Exception pe) {
			System.out.println("Invalid parameters: " + pe);
		}						
		Assert.assertNull( g);		
	}
	public void testTrunc() throws Exception { 
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2004);
		c.set(Calendar.DATE, 13);
		c.set(Calendar.MONTH, Calendar.JUNE);
		// The time fields get non-zero values so truncation has something to clear; 12:01:01.200
		// must become 00:00:00.000 on the same day.
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 1);
		c.set(Calendar.SECOND, 1);
		c.set(Calendar.MILLISECOND, 200);

		
		Date d = c.getTime();

		Date e = DateUtil.trunc(d);
		Calendar f = Calendar.getInstance();
		f.set(Calendar.YEAR, 2004);
		f.set(Calendar.DATE, 13);
		f.set(Calendar.MONTH, Calendar.JUNE);
		f.set(Calendar.HOUR_OF_DAY, 0);
		f.set(Calendar.MINUTE, 0);
		f.set(Calendar.SECOND, 0);
		f.set(Calendar.MILLISECOND, 0);
		Date g = f.getTime();
		
		// Date.toString drops milliseconds, so this comparison is exact down to the second.
		Assert.assertEquals(e.toString(), g.toString());

		e = null;
		try {
			e = DateUtil.trunc(null);	
		} catch (Exception ue) {
			System.out.println(ue.getMessage());
		}
		Assert.assertNull( e);			
	}
	public void testIsDateString()	throws Exception
	{  


		// Month/day/year strings are accepted with two- or four-digit years, while a first field
		// of 13 is refused as a month.
		Assert.assertTrue(DateUtil.isDateString("06/13/04"));
		Assert.assertTrue(DateUtil.isDateString("06/13/2004"));		
		Assert.assertTrue( ! DateUtil.isDateString("13/06/04"));
		Assert.assertTrue( ! DateUtil.isDateString("13/06/2004"));
		// AssertionFailedError is not an Exception, so if isDateString(null) returned true the
		// failure would pass through this catch; the block only tolerates an exception thrown by
		// the call itself.
		try { 
			Assert.assertTrue( ! DateUtil.isDateString(null));
		} catch (Exception ue){
			System.out.println("invalid parameter " + ue);
		}
	}
}

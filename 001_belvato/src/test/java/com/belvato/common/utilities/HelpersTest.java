/*
 * Exercises DateUtil parsing, arithmetic and formatting, NumberUtil currency formatting and
 * parsing, and StringUtil's case, replace and emptiness helpers, each against exact expected
 * values.
 */
package com.belvato.common.utilities;

import com.belvato.common.UtilRuntimeException;

import java.text.ParseException;
import java.util.Date;

import junit.framework.TestCase;

/**
 * DateUtil, NumberUtil (in the en_US locale that the build gives the JVM) and StringUtil.
 */
public class HelpersTest extends TestCase {

    /**
     * Formats to the minute, so each assertion compares date and time in one string.
     */
    private static String day(Date date) {
        return DateUtil.toString(date, "yyyy-MM-dd HH:mm");
    }

    public void testDateUtil() {
        Date date = DateUtil.toDate("31.01.2026 13:45", "dd.MM.yyyy HH:mm");
        assertEquals("2026-01-31 13:45", day(date));
        try {
            // Month 15 is expected to be refused with an unchecked exception rather than rolled
            // into the next year.
            DateUtil.toDate("2026-15-01", "yyyy-MM-dd");
            fail("month 15 should be refused");
        } catch (UtilRuntimeException expected) {
        }
        assertEquals("2026-02-03 13:45", day(DateUtil.addDays(date, 3)));
        // A month added to the last day of a 31-day month lands on the last day of the next,
        // shorter month. lastDay keeps the time of day.
        assertEquals("2026-02-28 13:45", day(DateUtil.addMonths(date, 1)));
        assertEquals("2026-02-28 08:00", day(DateUtil.lastDay(DateUtil.toDate("2026-02-03 08:00", "yyyy-MM-dd HH:mm"))));
        assertEquals("2026-01-31 00:00", day(DateUtil.trunc(date)));
        assertEquals(3.0, DateUtil.daysBetween(date, DateUtil.addDays(date, 3)), 0);
        assertEquals(13.0, DateUtil.monthsBetween(date, DateUtil.toDate("2027-02-01", "yyyy-MM-dd")), 0);
        // Only month/day/year order passes, with a two- or four-digit year; a day-first text, with
        // 31 read as the month, fails.
        assertTrue(DateUtil.isDateString("01/31/26"));
        assertTrue(DateUtil.isDateString("01/31/2026"));
        assertFalse(DateUtil.isDateString("31/01/2026"));
    }

    public void testNumberUtil() throws ParseException {
        // Float, int and the int maximum all format with grouping and two decimals. Parsing needs
        // the dollar sign and throws ParseException without it.
        assertEquals("$1,234.50", NumberUtil.formatCurrency(1234.5f));
        assertEquals("$7.00", NumberUtil.formatCurrency(7));
        assertEquals("$2,147,483,647.00", NumberUtil.formatCurrency(Integer.MAX_VALUE));
        assertEquals(1234.5f, NumberUtil.parseCurrencyToFloat("$1,234.50"), 0);
        try {
            NumberUtil.parseCurrencyToFloat("1234.50");
            fail("text without the currency sign should be refused");
        } catch (ParseException expected) {
        }
    }

    public void testStringUtil() {
        // toProperCase trims the outer spaces but keeps inner runs of spaces. replace changes
        // every match and does not rescan the inserted text, so "a-b-a" becomes "xa-b-xa" after
        // two replacements.
        assertEquals("Hello World", StringUtil.toProperCase(" hELLO wORLD "));
        assertEquals("Mary  Ann Smith", StringUtil.toProperCase("mary  ann SMITH"));
        assertEquals("xa-b-xa", StringUtil.replace("a-b-a", "a", "xa"));
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
    }
}

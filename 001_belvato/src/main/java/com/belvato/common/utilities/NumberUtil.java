/*
 * Formats numbers as currency and parses currency text back to a float, all through one formatter
 * built for the default locale when the class loads.
 */
package com.belvato.common.utilities;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumberUtil {
	private static NumberFormat currencyFormatter =
		NumberFormat.getCurrencyInstance();
	private NumberUtil() {
	}
	public static String formatCurrency(float amount) {
		return currencyFormatter.format(amount);
	}
	
	public static String formatCurrency(int amount) {
		return currencyFormatter.format(amount);
	}
	
	/**
	 * In a US locale "$12.50" parses to 12.5; text whose start is not a currency amount throws
	 * ParseException.
	 */
	public static float parseCurrencyToFloat(String currency) throws ParseException {
		Number n = currencyFormatter.parse(currency);
		return n.floatValue();
	}

}

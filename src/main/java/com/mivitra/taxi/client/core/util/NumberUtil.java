/*
 * Formats numbers for display and compares dotted version strings. roundNumber(double, int) rounds
 * half up by looking at one extra truncated digit. roundNumber(String, double) formats a currency
 * amount using getCurrency, which defaults an empty code to USD. If the code is rejected,
 * getCurrency falls back to the default locale's currency. isOlderVersion compares up to three
 * numeric parts.
 */
package com.mivitra.taxi.client.core.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtil {
	
	public static String roundNumber(double source, int decimalPlaces) {
		String result = "0.00";
	    // Example: 2.375 with 2 places gives factor 1000 and temp 2375. The last digit 5 rounds
	    // temp 237 up to 238, giving 2.38.
	    long factor = (long)Math.pow(10, decimalPlaces + 1);
		long temp = (long) (source*factor);
		double rounded = 0;
		long lastDigit = temp % 10;
		temp /= 10;
		if (lastDigit < 5){
			rounded = ((double) temp) / Math.pow(10, decimalPlaces);
		}else {
			rounded = ((double) (temp + 1)) / Math.pow(10, decimalPlaces);
		}
		try{
			 // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is;
			 // if formatting throws, "0.00" is returned.
			 result = String.format(Locale.ENGLISH, "%."+decimalPlaces+"f", rounded);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static String roundNumber(String countryCode, double number) {
		Currency mCurrency = getCurrency(countryCode);
		// getCurrency chooses the currency, while the symbol position and grouping follow the
		// default locale's currency format.
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		numberFormat.setCurrency(mCurrency);
		return numberFormat.format(number);
	}

	public static Currency getCurrency(String currencyCode) {
		if (TextUtils.isEmpty(currencyCode))
			currencyCode = "USD";
		Currency mCurrency;
		try {
			mCurrency = Currency.getInstance(currencyCode);
		} catch (Exception exx) {
			mCurrency = NumberFormat.getCurrencyInstance().getCurrency();
		}
		return mCurrency;
	}
	public static double round(double value, int places) {
		if (places < 0) return 0;
	    // new BigDecimal(double) keeps the exact binary value of the double, so HALF_UP applies to
	    // that value rather than to its printed decimal form.
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}

	/**
	 * Returns true only when the server version is strictly greater. Missing or non-numeric parts
	 * count as 0, and parts after the third are ignored. Example: "2.10" against "2.9.5" has equal
	 * majors, then 10 > 9, so the result is true; equal versions give false.
	 */
	public static boolean isOlderVersion(String currentVersionServer, String version) {
		boolean isOlderVersion = true;
		String[] currentVersionServerArr = currentVersionServer.split("\\.");
		String[] versionArr = version.split("\\.");
		int myVersion = 0, serVersion = 0;
		try {
			serVersion = Integer.parseInt(currentVersionServerArr[0]);
		} catch (Exception e) {
			serVersion = 0;
		}
		try {
			myVersion = Integer.parseInt(versionArr[0]);
		} catch (Exception e) {
			myVersion = 0;
		}
		if (serVersion > myVersion)
			return true;
		else if (serVersion < myVersion)
			return false;
		try {
			serVersion = Integer.parseInt(currentVersionServerArr[1]);
		} catch (Exception e) {
			serVersion = 0;
		}
		try {
			myVersion = Integer.parseInt(versionArr[1]);
		} catch (Exception e) {
			myVersion = 0;
		}
		if (serVersion > myVersion)
			return true;
		else if (serVersion < myVersion)
			return false;
		try {
			serVersion = Integer.parseInt(currentVersionServerArr[2]);
		} catch (Exception e) {
			serVersion = 0;
		}
		try {
			myVersion = Integer.parseInt(versionArr[2]);
		} catch (Exception e) {
			myVersion = 0;
		}
		if (serVersion > myVersion)
			return true;
		return false;
	}
}

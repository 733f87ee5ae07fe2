/*
 * Converts server timestamp strings to Date objects and to display strings. parseDateGTM reads
 * strings as GMT, first as ISO with milliseconds and then as "yyyy-MM-dd HH:mm:ss". parseDate
 * tries three patterns in the device time zone. Both return the current time when no pattern
 * matches, so the format methods always get a Date. The format methods render in the default zone,
 * and getMin and getOnlyMin turn a sum of seconds into localized duration text.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivitra.taxi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * The result is in GMT with a literal Z, matching the first pattern that parseDateGTM reads.
	 */
	public static String formatDatePickUpTime(Date date) {
		SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		dateParse.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateParse.format(date);
	}
	/**
	 * No zone is set, so the output uses the device zone and has no zone marker.
	 */
	public static String formatDatePickUpTimeN(Date date) {
		SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return dateParse.format(date);
	}
	public static Date parseDateGTM(String dateStr) {
		Date date;
		try {
			// Swaps the last four characters of an ISO timestamp for "000Z"; other strings are
			// left as they are.
			if (dateStr.endsWith("Z")) {
				// If the string is shorter than four characters and ends in Z, substring throws
				// and the catch below leaves the string unchanged.
				dateStr = dateStr.substring(0, dateStr.length() - 4) + "000Z";
			}
		} catch (Exception exx) {
		}
		// Only a ParseException moves on to the next pattern; any other exception thrown by parse
		// reaches the caller.
		try {

			SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			dateParse.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = dateParse.parse(dateStr);
		} catch (ParseException exx) {
			try {
				SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				dateParse.setTimeZone(TimeZone.getTimeZone("GMT"));
				date = dateParse.parse(dateStr);
			} catch (ParseException x1) {
				// If neither pattern matches, the current time is returned, so a bad string shows
				// as "now" instead of failing.
				date = new Date();
			}
		}
		return date;
	}
	/**
	 * Unlike parseDateGTM, no zone is set, so the ISO pattern's Z is matched as a literal and the
	 * time is read as device-local. The pattern without seconds is tried last.
	 */
	public static Date parseDate(String dateStr) {
		Date date;
		try {
			SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			date = dateParse.parse(dateStr);
		} catch (ParseException exx) {
			try {
				SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				date = dateParse.parse(dateStr);
			} catch (ParseException x1) {
				try{
					SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					date = dateParse.parse(dateStr);
				}catch (ParseException ex) {
					date = new Date();
				}
			}
		}
		return date;
	}
	public static String formatDate(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		format.setTimeZone(TimeZone.getDefault());
		// The string is read as GMT and shown in the device zone; formatDateN below is the same
		// except that it reads the input as local time.
		Date date = parseDateGTM(dateStr);
        return format.format(date);
	}
	public static String formatDateN(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		format.setTimeZone(TimeZone.getDefault());
		Date date = parseDate(dateStr);
        return format.format(date);
	}
	public static String formatDateGetTime(String dateStr) {
		SimpleDateFormat dateParse = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		dateParse.setTimeZone(TimeZone.getDefault());
		Date date = parseDateGTM(dateStr);
        return dateParse.format(date);
	}

	public static String formatDateYY(String dateStr) {
		SimpleDateFormat dateParse = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		dateParse.setTimeZone(TimeZone.getDefault());
		Date date = parseDateGTM(dateStr);
		return dateParse.format(date);
	}


	public static String formatDateInBox(String dateStr) {
		Date date = parseDateGTM(dateStr);
		SimpleDateFormat dateParse;
		// Today's dates show only the clock time; every other date shows a numeric month/day/year.
		if(DateUtils.isToday(date.getTime()))
			dateParse = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		else
			dateParse = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		dateParse.setTimeZone(TimeZone.getDefault());
        return dateParse.format(date);
	}

	/**
	 * Seconds left over after whole minutes are dropped. Example: 3000 + 900 = 3900 s gives hour 1
	 * and min 5, so the format_hour_mins string is used. The singular strings are picked whenever
	 * a value is 1 or less, including 0.
	 */
	public static String getMin(long longPick,long longActual, Context mContext){
		long totalSeconds = longPick+longActual;
		long hour_y = totalSeconds / 3600;
		long min_y = (totalSeconds % 3600) / 60;
		if(hour_y > 0) {
			if(hour_y>1 && min_y >1){
				return mContext.getString(R.string.format_hours_mins, hour_y,min_y);
			}else if(hour_y>1 && min_y <=1){
				return mContext.getString(R.string.format_hours_min, hour_y,min_y);
			}else if(hour_y<=1 && min_y >1){
				return mContext.getString(R.string.format_hour_mins, hour_y,min_y);
			}else {
				return mContext.getString(R.string.format_hour_min, hour_y,min_y);
			}
		}else{
			if(min_y >1){
				return mContext.getString(R.string.format_mins, min_y);
			}else{
				return mContext.getString(R.string.format_min, min_y);
			}
		}
	}

	public static String getOnlyMin(long longPick,long longActual, Context mContext){
		long totalSeconds = longPick+longActual;
		// Counts whole minutes only, with no hours. Example: 150 s gives 2 and the plural string;
		// 59 s gives 0 and the singular string.
		long min_y = totalSeconds / 60;
		if(min_y >1){
			return mContext.getString(R.string.format_mins_closet, min_y);
		}else{
			return mContext.getString(R.string.format_min_closet, min_y);
		}
	}
}

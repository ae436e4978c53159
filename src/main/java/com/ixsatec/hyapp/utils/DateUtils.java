/*
 * Formats the current time with the given pattern under Locale.CHINA, building a new formatter on
 * each call so no formatter is shared between threads.
 */
package com.ixsatec.hyapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}

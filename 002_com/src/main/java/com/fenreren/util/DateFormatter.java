package com.fenreren.util;

import java.util.Calendar;
import java.util.Date;

/**
 * This class formats a given <code>Date</code> object into a <code>String</code> that looks like %Y%m%d-%H%M.
 */
public class DateFormatter {

	/**
	 * Return the date's String representation of the form %Y%m%d-%H%M.
	 * @param date the date to format.
	 * @return     the formatted date.
	 */
	public static String format(Date date) {
		// Calendar.getInstance uses the default time zone, so the same Date can format differently
		// on other hosts.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		StringBuffer stringBuffer = new StringBuffer();
		{
			// The year is not padded.
			int year = calendar.get(Calendar.YEAR);
			stringBuffer.append(year);
		}
		{
			// Calendar.MONTH counts from 0, hence the increment: March gives 2, printed as "03".
			int month = calendar.get(Calendar.MONTH);
			month++;
			if( month < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(month);
		}
		{
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if(day < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(day);
		}
		stringBuffer.append('-');
		{
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if(hour < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(hour);
		}
		{
			int min = calendar.get(Calendar.MINUTE);
			if(min < 10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(min);
		}
		return stringBuffer.toString();
	}
}

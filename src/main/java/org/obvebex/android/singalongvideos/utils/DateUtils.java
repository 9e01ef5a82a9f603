/*
 * Static date helpers for same-day checks, short duration strings, a months-and-days message since
 * a date, and start or end of a day. The Date overloads of isSameDay and isDayBefore load both
 * dates into two shared static calendars, then delegate to the Calendar overload. The other
 * methods build fresh calendars, several of them for the current time. The duration formatters
 * split milliseconds using the unit constants.
 */
package org.obvebex.android.singalongvideos.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	/**
	 * Shared calendars used by isSameDay(Date, Date) and isDayBefore; each of those calls sets
	 * both times before comparing.
	 */
	private final static GregorianCalendar gc1 = new GregorianCalendar();
	private final static GregorianCalendar gc2 = new GregorianCalendar();
	
	/**
	 * ONE_* values are milliseconds per unit. SECONDS, MINUTES and HOURS are counts, used as
	 * moduli when splitting a duration.
	 */
	public static final long ONE_SECOND = 1000;
	public static final long SECONDS = 60;
	public static final long ONE_MINUTE = ONE_SECOND * 60;
	public static final long MINUTES = 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long HOURS = 24;
	public static final long ONE_DAY = ONE_HOUR * 24;
	
	static final long MILLIS_IN_A_DAY = ONE_DAY;

	public static boolean isSameDay(Date now, Date subjectDate) {
		gc1.setTime(now);
		gc2.setTime(subjectDate);
		
		return isSameDay(gc1, gc2);
	}
	
	/**
	 * Era, year and day of year must all match, so the same date in different years is not the
	 * same day. Each calendar's fields are read in its own time zone.
	 */
	public static boolean isSameDay(Calendar date1, Calendar date2) {
	    if(date1 == null || date2 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    return (date1.get(Calendar.ERA) == date2.get(Calendar.ERA) 
            && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) 
			&& date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * @param now 
	 * @param comesAfterNow  a day after now
	 */
	public static boolean isDayBefore(Date now, Date comesAfterNow) {
		gc1.setTime(now);
		// Moves the later date back exactly 24 hours and checks that it lands on now's day. For
		// example, now Mon 10:00 and comesAfterNow Tue 08:00 gives Mon 08:00, so the result is
		// true.
		gc2.setTime(new Date(comesAfterNow.getTime() - MILLIS_IN_A_DAY));
		
		return isSameDay(gc1, gc2);
	}
	
	public static boolean isYesterday(Calendar date) {
		
		// Yesterday is taken as the current instant minus 24 hours.
		long yesterdayMillis = ((new Date()).getTime() -MILLIS_IN_A_DAY);
		GregorianCalendar yesterdayGC = new GregorianCalendar();
		yesterdayGC.setTime(new Date(yesterdayMillis));
		
		return isSameDay(date, yesterdayGC);
	}
	
	public static boolean isToday(Calendar date) {
		
		GregorianCalendar todayGc = new GregorianCalendar();
		todayGc.setTime(new Date());
		
		return isSameDay(date, todayGc);
	}
	
	/**
	 * Under an hour the result is "MM:SS", under a day "HH:MM:SS", otherwise days are prefixed.
	 * For example, 3,723,000 ms gives 3723 s, which gives "01:02:03". 90,061,000 ms gives 90061 s,
	 * then 1501 min, then 25 h, so "1d01:01:01".
	 */
	public static String millisToShortDHMS(long duration) {
	    String res = "";
	    long seconds = duration / ONE_SECOND;
	    int sec = (int) (seconds % DateUtils.SECONDS);
	    long minutes = seconds / DateUtils.SECONDS;
	    int min = (int) (minutes % DateUtils.MINUTES);
	    long hours = minutes / DateUtils.MINUTES;
	    int hour = (int) (hours % DateUtils.HOURS);
	    int day = (int) (hours / DateUtils.HOURS);
	    if (day == 0) {
	        if (hour == 0) {
	            res = String.format("%02d:%02d", min, sec);
	        } else {
	            res = String.format("%02d:%02d:%02d", hour, min, sec);
	        }
	    } else {
	        res = String.format("%dd%02d:%02d:%02d", day, hour, min, sec);
	    }
	    return res;
	}
	
	public static long millisToSeconds(long millis) {
		// Returns only the seconds within the minute (0–59). For example, 125,000 ms gives 125 %
		// 60 = 5.
		return (millis / DateUtils.ONE_SECOND) % DateUtils.SECONDS;
	}
	
	/**
	 * Seconds are dropped and the hour is always shown. For example, 90,061,000 ms gives 1501
	 * minutes, so "1d01:01"; 600,000 ms gives "00:10".
	 */
	public static String millisToShortDHM(long duration) {
	    String res = null;
	    long elapsedMinutes = duration / ONE_MINUTE;
	    int min = (int) (elapsedMinutes % DateUtils.MINUTES);
	    long elapsedHours = elapsedMinutes / DateUtils.MINUTES;
	    int hour = (int) (elapsedHours % DateUtils.HOURS);
	    int day = (int) (elapsedHours / DateUtils.HOURS);
	    if (day == 0) {
	        res = String.format("%02d:%02d", hour, min);
	    } else {
	        res = String.format("%dd%02d:%02d", day, hour, min);
	    }
	    return res;
	}	
	
	public static int daysBetween(Date dateA, Date dateB)
	{
	    // Counts whole 24-hour periods, truncated, and is independent of argument order. For
	    // example, 47 hours apart gives 1.
	    return (int) Math.abs((dateB.getTime() - dateA.getTime()) / ONE_DAY);
	}
	
	public static String getMonthsAndDaysSince(Date sinceDate) {
		
		GregorianCalendar thisDate = new GregorianCalendar();
		
		GregorianCalendar date = new GregorianCalendar();
		date.setTime(sinceDate);
		
		int yearDiff = thisDate.get(Calendar.YEAR);
		int monthDiff = thisDate.get(Calendar.MONTH);
		
		int yearDiffSince = date.get(Calendar.YEAR);
		int monthDiffSince = date.get(Calendar.MONTH);
		
		// The month gap comes from year*12+month on both sides and ignores the day. For example,
		// Jan 20 to Mar 5 gives 2.
		int monthsTotalDiff = Math.abs(yearDiff*12+ monthDiff - (yearDiffSince * 12 + monthDiffSince));

		
		String res = "";
		// When the day of month matches, the result is only the anniversary message, and the count
		// may be 0 on the same date.
		if (thisDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)){
			res += "Happy "+monthsTotalDiff + " months!!!";
		} else {
			int dayDiff = thisDate.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
			// Further short than that, the last month is not whole: the days count from the
			// since-date's day in the month before this one.
			if (dayDiff < -1 && monthsTotalDiff != 0) {
				monthsTotalDiff--;
				date.add(Calendar.MONTH, monthsTotalDiff);
				// When the last month is incomplete, the days run from the since-date's day in the
				// previous month. For example, since Jan 20 and now Mar 5 in a non-leap year:
				// months becomes 1, date becomes Feb 20, and dayDiff = 5 + 28 - 20 = 13, giving "1
				// Month and 13 days".
				dayDiff = thisDate.get(Calendar.DAY_OF_MONTH) + date.getActualMaximum(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH);
			}
			//TODO: localize
			if (monthsTotalDiff != 0){
				if (monthsTotalDiff == 1){
					// dayDiff of -1 means today is the day before the monthly date, so the method
					// returns early. For example, since Jan 20 and now Mar 19 gives "Almost 2
					// months!".
					if (dayDiff == -1){
						return res +="Almost " + monthsTotalDiff + " month!";						
					} else {
						res +="1 Month and ";
					}
				} else { 
					if (dayDiff == -1){
						return res +="Almost " + monthsTotalDiff + " months!";						
					} else {					
						res +=monthsTotalDiff + " Months and ";
					}
				}
			}
			// The day part is left out when dayDiff is zero.
			if (dayDiff != 0){
				if (dayDiff == 1){
					res+= "1 day";
				} else {
					res += dayDiff+" days";
				}
			}
		}
		
		return res;
	}

	public static Date getDateInLastWeek() {
		Date today = new Date();
		long millis = today.getTime();
		// Goes back seven 24-hour periods, then moves to that day's start.
		millis = millis - 7 * ONE_DAY;
		Date aWeekAgo = new Date(millis);
		return resetHoursMinutesSeconds(aWeekAgo);
	}

	/**
	 * Sets hour, minute and second to zero in the default time zone, giving the start of that
	 * calendar day.
	 */
	public static Date resetHoursMinutesSeconds(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(GregorianCalendar.HOUR_OF_DAY,0);
		gc.set(GregorianCalendar.MINUTE,0);
		gc.set(GregorianCalendar.SECOND,0);
		return gc.getTime();
	}
	
	/**
	 * Sets 23:59:59 on the same day, so it pairs with resetHoursMinutesSeconds to bound a whole
	 * day.
	 */
	public static Date setHoursMinutesSecondsToDayLimit(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(GregorianCalendar.HOUR_OF_DAY,23);
		gc.set(GregorianCalendar.MINUTE,59);
		gc.set(GregorianCalendar.SECOND,59);
		return gc.getTime();
	}
}

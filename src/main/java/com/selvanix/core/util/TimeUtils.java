/*
 * Static helpers for clock reads, date formatting and day or week arithmetic on millisecond
 * timestamps. Only the two sync getters add the shared second offset set by setTimeGap. Everything
 * else uses the timestamps it is given or the raw system clock, with the default time zone and
 * locale.
 */
package com.selvanix.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

	/**
	 * Offset in seconds, shared by all callers; it is 0 until set.
	 */
	private static long timeGap = 0;

	/**
	 * 设置时间偏差（秒）
	 * 
	 * @param offset
	 *            偏差，秒
	 */
	public static void setTimeGap(long offset) {
		timeGap = offset;
	}

	/**
	 * 当前同步时间戳，秒
	 */
	public static long getCurrentSyncTime() {
		return timeGap + System.currentTimeMillis() / 1000;
	}
	
	/**
	 * 当前同步时间戳，毫秒
	 */
	public static long getCurrentSyncMills() {
		// The offset is scaled to milliseconds before adding: an offset of 5 with a clock of
		// 1,000,000 ms gives 1,005,000.
		return timeGap * 1000 + System.currentTimeMillis();
	}

	/**
	 * 时间格式化
	 * 
	 * @param time
	 *            时间戳，毫秒
	 */
	public static String formatDate(long time) {
		String format = "yyyy年MM月dd日";
		// A fresh formatter is made on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(format).format(time);
	}

	public static String formatDateWithSep(long time, String sep) {
		String format = "yyyy" + sep + "MM" + sep + "dd";
		return new SimpleDateFormat(format).format(time);
	}

	/**
	 * @param secondTime
	 *            秒
	 */
	public static String formatToMMSS(long secondTime, String pattern) {
		// Minutes are not capped at 59: 3725 s yields "62" and "05", which are passed to pattern
		// in that order.
		int min = (int) (secondTime / 60);
		int second = (int) (secondTime % 60);
		String minStr = String.valueOf(min);
		if (min < 10) {
			minStr = "0" + minStr;
		}
		String secondStr = String.valueOf(second);
		if (second < 10) {
			secondStr = "0" + second;
		}
		return String.format(pattern, minStr, secondStr);
	}

	/**
	 * 格式化为mm:ss格式，毫秒
	 * 
	 * @param totalMillSecond
	 *            毫秒
	 */
	public static String formatToPlayTime(long totalMillSecond) {
		// Leftover milliseconds are dropped, not rounded: 61,999 ms formats as "01:01".
		int totalSeconds = (int) (totalMillSecond / 1000);
		int secondsLeft = totalSeconds % 60;
		int minutesLeft = totalSeconds / 60;
		String minStr = String.valueOf(minutesLeft);
		if (minutesLeft < 10) {
			minStr = "0" + minStr;
		}
		String secondStr = String.valueOf(secondsLeft);
		if (secondsLeft < 10) {
			secondStr = "0" + secondStr;
		}
		return String.format("%s:%s", minStr, secondStr);
	}

	/**
	 * 根据时间戳计算距今天数
	 * @param time 毫秒
	 */
	public static long daysToNow(long time) {
		long gap = System.currentTimeMillis() - time;

		// Truncates toward zero: a time 36 hours ago gives 1, and a future time gives 0 or less.
		return gap / (1000 * 24 * 60 * 60);
	}

	/**
	 * 距离1970年过了多少天
	 */
	public static long daysTo1970() {
		return System.currentTimeMillis() / (1000 * 24 * 60 * 60);
	}

	public static long NowToDays(long now) {
		return now / (1000 * 24 * 60 * 60);
	}

	/**
	 * 根据时间戳算出一年中的第几周
	 * 
	 * @param time
	 *            时间戳，毫秒
	 */
	public static int weekInYear(long time) {
		// Week numbering follows the default locale's rules for the first day of the week.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		return ca.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 算出年份
	 * @param time 时间戳，毫秒
	 */
	public static int getYear(long time){
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		return ca.get(Calendar.YEAR);
	}
	
	/**
	 * 算出月份（从0开始）
	 * @param time 时间戳，毫秒
	 */
	public static int getMonth(long time){
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		// Zero-based: January is 0.
		return ca.get(Calendar.MONTH);
	}
}

/*
 * Turns timestamps and durations into display strings: relative ages ("N天前"), countdowns,
 * clock-style durations, and chat-list labels that choose among time, "昨天", weekday or full date.
 * The relative-age methods divide the elapsed millis by the fixed span constants below, trying the
 * largest span first. getTimeStr and getChatTimeStr instead move one Calendar, _t, backward from
 * today 23:59 to midnight, yesterday and January 1, and test the timestamp against each point in
 * turn. The class holds no state, and every formatter is created per call.
 */
package com.jx.android.elephant.utils;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DateHelper
 * @Description: 时间显示工具类
 */
public class DateHelper {
	public static final String Y_M_D = "yyyy年MM月dd日";
	public static final String M_D = "MM月dd日";
	public static final String EEEE = "EEEE";
	public static final String A_H_M = "aa hh:mm";
	public static final String H_M = "HH:mm";
	public static final String EEEE_H_M = "EEEE HH:mm";
	public static final String M_D_H_M = "MM月dd日 HH:mm";
	public static final String Y_M_D_H_M = "yyyy-MM-dd HH:mm";
	public static final String Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";

	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * 1000;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;
	/**
	 * MOTH is a fixed 30 days and YEAR a fixed 360 days, so ages count these spans, not calendar
	 * months or years.
	 */
	public static final long MOTH = 30 * DAY;
	public static final long YEAR = 360 * DAY;

	/**
	 * 将时间转换为显示字符串
	 * 
	 * @param time
	 * */
	public static String transTimeToString(String time) {
		String result = "刚刚";
		try {
			// A missing timestamp or "0" is shown as the oldest bucket, "1年前", not as "刚刚".
			if (TextUtils.isEmpty(time) || "0".equals(time)) {
				result = "1年前";
			} else {
				long timebase = System.currentTimeMillis()
						- Long.parseLong(time);
				// A timestamp in the future, for example from clock skew, gives a negative
				// difference and is shown as "刚刚".
				if (timebase < 0) {
					result = "刚刚";
				} else if (timebase / YEAR > 0) {
					result = timebase / YEAR + "年前";
				} else if (timebase / MOTH > 0) {
					result = timebase / MOTH + "月前";
				} else if (timebase / WEEK > 0) {
					result = timebase / WEEK + "周前";
				} else if (timebase / DAY > 0) {
					// Whole days are used: 1.5 days gives 1, so "昨天"; 2.5 days gives 2, so "前天"; 3
					// to 6 days give "N天前", because 7 or more days were already caught as weeks.
					if (timebase / DAY < 2) {
						result = "昨天";
					} else if (timebase / DAY < 3) {
						result = "前天";
					} else {
						result = timebase / DAY + "天前";
					}
				} else if (timebase / HOUR > 0) {
					result = timebase / HOUR + "小时前";
				} else if (timebase / MINUTE > 0) {
					result = timebase / MINUTE + "分钟前";
				} else {
					result = "刚刚";
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			result = "刚刚";
		}
		return result;
	}
	
	
	/**
	 * 将时间转换为年龄
	 * 
	 * @param time
	 * */
	public static String getWaAgedTimeStr(String time) {
		String result = "刚刚";
		try {
			// Same span ladder as transTimeToString but without the "前" suffix; empty or "0" gives
			// "1年".
			if (TextUtils.isEmpty(time) || "0".equals(time)) {
				result = "1年";
			} else {
				long timebase = System.currentTimeMillis()
						- Long.parseLong(time);
				// Zero or negative elapsed time, anything under one minute, and parse errors all
				// leave the initial "刚刚".
				if (timebase > 0) {
					if (timebase / YEAR > 0) {
						result = timebase / YEAR + "年";
					} else if (timebase / MOTH > 0) {
						result = timebase / MOTH + "个月";
					} else if (timebase / WEEK > 0) {
						result = timebase / WEEK + "个星期";
					} else if (timebase / DAY > 0) {
						if (timebase / DAY < 2) {
							result = "昨天";
						} else if (timebase / DAY < 3) {
							result = "前天";
						} else {
							result = timebase / DAY + "天";
						}
					} else if (timebase / HOUR > 0) {
						result = timebase / HOUR + "个小时";
					} else if (timebase / MINUTE > 0) {
						result = timebase / MINUTE + "分钟";
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}


	/**
	 * 格式化剩余时间
	 * */
	public static String getLeftTime(long millis) {
		String lf_h = "0";
		String lf_m = "0";
		String lf_s = "0";
		String lf_f = "0";
		try {
			// Splits whole seconds into days:hours:minutes:seconds with no zero padding; 90061000
			// ms gives 90061 s, which becomes "1:1:1:1".
			long temp = millis / 1000;
			lf_s = temp % 60 + "";
			temp = temp / 60;
			lf_m = temp % 60 + "";
			temp = temp / 60;
			lf_h = temp % 24 + "";
			lf_f = temp / 24 + "";
			// The day field is capped at "99", but hours, minutes and seconds still show the real
			// remainder.
			if (temp / 24 > 99) {
				lf_f = "99";
			}
		} catch (Exception e) {
		}
		return lf_f + ":" + lf_h + ":" + lf_m + ":" + lf_s;
	}
	
	/**
	 * 将秒转换为时:分:秒
	 */
	public static String generateTime(int time) {
		// 3725 seconds gives 01:02:05; hours are not wrapped at 24 and can exceed two digits.
		int second = time % 60;
		int minute = (time / 60) % 60;
		int hour = time / 3600;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Drops the hour part entirely, so 3725 seconds gives "02:05"; callers must pass durations
	 * under one hour.
	 */
	public static String generateTwoTime(int time) {
		int second = time % 60;
		int minute = (time / 60) % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public static long getTodayZero() {
		Date current = new Date();
		// Clears the time fields of the current time in the device time zone, giving local
		// midnight of today.
		Calendar cal = Calendar.getInstance();
		cal.setTime(current);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long todayZero = cal.getTimeInMillis();
		return todayZero;
	}

	/**
	 * Formats create_time, in milliseconds, with the given SimpleDateFormat pattern in the default
	 * locale and time zone.
	 */
	public static String formatCreateTime(long create_time, String format) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(create_time);
		String time = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		time = sdf.format(new Date(create_time));
		return time;
	}

	/**
	 * 返回本周一零点的毫秒数
	 * */
	public static long getTimesWeekMorning() {
		Calendar cal = Calendar.getInstance();
		// Monday is set as the first day of the week before DAY_OF_WEEK, so Monday of the current
		// week is chosen; the time fields are then zeroed down to the millisecond.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * times is in seconds, not milliseconds, hence times*1000; 0 returns an empty string.
	 */
	public static String getTimeStr(long times) {
		if (times == 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(times*1000);
		Date date = now.getTime();

		// _t starts at today 23:59, keeping the current seconds and millis; anything after it is
		// in the future and gets the full date.
		Calendar _t = Calendar.getInstance();
		_t.set(Calendar.HOUR_OF_DAY, 23);
		_t.set(Calendar.MINUTE, 59);
		if (_t.before(now)) {
			return new SimpleDateFormat(Y_M_D).format(date);
		}

		_t.set(Calendar.HOUR_OF_DAY, 0);
		_t.set(Calendar.MINUTE, 0);
		_t.set(Calendar.SECOND, 0);
		_t.set(Calendar.MILLISECOND, 0);
		if (_t.before(now)) {
			// Today uses the 12-hour pattern with an am/pm marker, which filterAMPM turns into
			// Chinese.
			return filterAMPM(new SimpleDateFormat(A_H_M).format(date));
		}

		// _t is now yesterday 00:00, so a timestamp between that and today midnight is "昨天".
		_t.add(Calendar.DAY_OF_MONTH, -1);
		if (_t.before(now)) {
			return "昨天";
		}

		// _t moves back to today midnight; a timestamp from midnight six days before today on
		// shows the weekday name.
		_t.add(Calendar.DAY_OF_MONTH, 1);
		Calendar _w = (Calendar) _t.clone();
		_w.add(Calendar.DAY_OF_MONTH, -6);
		if (!now.before(_w)) {
			return new SimpleDateFormat(EEEE).format(date);
		}

		// _t is moved to January 1 of the current year; dates since then drop the year, and older
		// ones keep it.
		_t.set(Calendar.DAY_OF_MONTH, 1);
		_t.set(Calendar.MONTH, Calendar.JANUARY);
		if (_t.before(now)) {
			return new SimpleDateFormat(M_D).format(date);
		}

		return new SimpleDateFormat(Y_M_D).format(date);
	}

	/**
	 * Same ladder as getTimeStr, but times is already in milliseconds and every branch appends
	 * HH:mm.
	 */
	public static String getChatTimeStr(long times) {
		if (times == 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(times);
		Date date = now.getTime();

		Calendar _t = Calendar.getInstance();
		_t.set(Calendar.HOUR_OF_DAY, 23);
		_t.set(Calendar.MINUTE, 59);
		if (_t.before(now)) {
			return new SimpleDateFormat(Y_M_D_H_M).format(date);
		}

		_t.set(Calendar.HOUR_OF_DAY, 0);
		_t.set(Calendar.MINUTE, 0);
		_t.set(Calendar.SECOND, 0);
		_t.set(Calendar.MILLISECOND, 0);
		if (_t.before(now)) {
			return filterAMPM(new SimpleDateFormat(H_M).format(date));
		}

		_t.add(Calendar.DAY_OF_MONTH, -1);
		if (_t.before(now)) {
			return filterAMPM(new SimpleDateFormat("昨天 "+H_M).format(date));
		}

		_t.add(Calendar.DAY_OF_MONTH, 1);
		Calendar _w = (Calendar) _t.clone();
		_w.add(Calendar.DAY_OF_MONTH, -6);
		if (!now.before(_w)) {
			return filterAMPM(new SimpleDateFormat(EEEE_H_M).format(date));
		}

		_t.set(Calendar.DAY_OF_MONTH, 1);
		_t.set(Calendar.MONTH, Calendar.JANUARY);
		if (_t.before(now)) {
			return new SimpleDateFormat(M_D_H_M).format(date);
		}

		return new SimpleDateFormat(Y_M_D_H_M).format(date);
	}

	/**
	 * Only the first marker spelling found is replaced, checked in the order am, AM, pm, PM; a
	 * string with none is returned unchanged.
	 */
	private static String filterAMPM(String time) {
		if (time.contains("am")) {
			time = time.replace("am", "上午");
		} else if (time.contains("AM")) {
			time = time.replace("AM", "上午");
		} else if (time.contains("pm")) {
			time = time.replace("pm", "下午");
		} else if (time.contains("PM")) {
			time = time.replace("PM", "下午");
		}
		return time;
	}
}

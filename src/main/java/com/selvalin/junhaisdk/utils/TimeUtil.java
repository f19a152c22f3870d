package com.selvalin.junhaisdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current-time helpers for ids and event fields.
 */
public class TimeUtil {

	/**
	 * Seconds since the epoch.
	 */
	public static long unixTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The current time in milliseconds since the epoch.
	 */
	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * The current time to the minute, e.g. "2026-12-16 23:51".
	 */
	public static String nowMinute() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}

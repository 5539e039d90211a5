package com.zendetro.cloud.gsmanagement.location;

/**
 * When a timed location task ends: the weekday (1 = Sunday, as GregorianCalendar counts) and the
 * hour and minute.
 */
public class LocTimingDetailBean {

	private int weekday;
	private int endHour;
	private int endMin;

	public int getWeekday() {
		return weekday;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMin() {
		return endMin;
	}
}

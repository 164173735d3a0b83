/*
 * Converts a 12-hour MiningScheduleTime with a meridiem marker and a zone ID string into
 * ScheduleTimeCronData with a 24-hour hour. The minute passes through unchanged, and the class
 * offers only static methods.
 */
package com.torneno.miningdatasync.schedule;

import java.util.TimeZone;

public final class ScheduleTimeToCronDataMapper {
    private static final int TWELVE_HOUR_CYCLE = 12;
    private static final String POST_MERIDIEM_MARKER = "PM";

    private ScheduleTimeToCronDataMapper() {
    }

    public static ScheduleTimeCronData mapToCronData(MiningScheduleTime scheduleTime) {
        int hour = getHour(scheduleTime);
        int minute = getMinute(scheduleTime);
        TimeZone timeZone = getTimezone(scheduleTime);
        return new ScheduleTimeCronData(hour, minute, timeZone);
    }

    /**
     * Get the hour in the number 0 - 23 convention.
     */
    private static int getHour(MiningScheduleTime scheduleTime) {
        int hour = scheduleTime.getHour();
        String amPM = scheduleTime.getMeridiem();

        // Taking the hour modulo 12 first makes 12 AM become 0 and 12 PM become 12 after the PM
        // shift; 3 PM gives 3, then 15. Any meridiem other than exactly "PM", including null or
        // "pm", counts as AM.
        hour %= TWELVE_HOUR_CYCLE;

        if (POST_MERIDIEM_MARKER.equals(amPM)) {
            hour += TWELVE_HOUR_CYCLE;
        }
        return hour;
    }

    /**
     * Get the minute in the number 0 - 59 convention.
     */
    private static int getMinute(MiningScheduleTime scheduleTime) {
        return scheduleTime.getMinute();
    }

    /**
     * Get the timezone in which the time is given.
     */
    private static TimeZone getTimezone(MiningScheduleTime scheduleTime) {
        String timezoneID = scheduleTime.getTimeZone();

        // Java returns the GMT zone for an ID it does not recognise instead of failing.
        return TimeZone.getTimeZone(timezoneID);
    }
}

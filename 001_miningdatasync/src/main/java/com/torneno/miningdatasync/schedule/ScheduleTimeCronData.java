/*
 * Immutable holder for a schedule time already in 24-hour form, plus the zone it is given in, as
 * built by ScheduleTimeToCronDataMapper.
 */
package com.torneno.miningdatasync.schedule;

import java.util.TimeZone;

/**
 * Time of day in java format.
 * Hour: 0 - 23
 * Minute: 0 - 59
 */
public class ScheduleTimeCronData {
    private final int hour;
    private final int minute;
    private final TimeZone timeZone;

    public ScheduleTimeCronData(int hour, int minute, TimeZone timeZone) {
        this.hour = hour;
        this.minute = minute;
        this.timeZone = timeZone;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}

package com.torneno.miningdatasync.schedule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Time of day of a recurring sync as stored in the schedule JSON: hour 1-12, minute 0-59,
 * meridiem "AM"/"PM" and a time zone id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MiningScheduleTime {
  /**
   * Unknown JSON keys are ignored. A missing hour or minute reads as 0, which for hour is outside
   * 1-12.
   */
  private int hour;
  private int minute;
  private String meridiem;
  private String timeZone;

  public MiningScheduleTime() {
  }

  /**
   * No range or meridiem check is made here.
   */
  public MiningScheduleTime(int hour, int minute, String meridiem, String timeZone) {
    this.hour = hour;
    this.minute = minute;
    this.meridiem = meridiem;
    this.timeZone = timeZone;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getMinute() {
    return minute;
  }

  public void setMinute(int minute) {
    this.minute = minute;
  }

  public String getMeridiem() {
    return meridiem;
  }

  public void setMeridiem(String meridiem) {
    this.meridiem = meridiem;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
}

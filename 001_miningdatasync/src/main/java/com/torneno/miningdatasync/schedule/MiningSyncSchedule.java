/*
 * Stores one process's sync schedule: whether it is active, a frequency and an optional weekday as
 * bytes, and the time of day as JSON text. The accessors convert the bytes to and from
 * MiningScheduleFrequencyType and MiningScheduleDayOfWeek, and the constructor goes through the
 * same setters.
 */
package com.torneno.miningdatasync.schedule;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * When a process is synced again: frequency, day of week (weekly only) and the time of day as
 * {@link MiningScheduleTime} JSON.
 */
@Entity
@Table(name = "mining_sync_schedule")
public class MiningSyncSchedule implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  /**
   * Both columns are non-null and have defaults, so a schedule made with the no-arg constructor is
   * inactive and daily.
   */
  @Column(nullable = false)
  private Boolean activated = Boolean.FALSE;
  @Column(nullable = false)
  private Byte frequencyByte = MiningScheduleFrequencyType.DAILY.getValue();
  /**
   * Null unless a day is set. MiningScheduleDayOfWeek numbers days from SUNDAY = 1, so MONDAY is
   * stored as 2, and any byte outside 1-7 makes getDayOfWeek throw.
   */
  private Byte dayOfWeekByte;
  @Lob
  private String scheduleTimeValue;

  public MiningSyncSchedule() {
  }

  public MiningSyncSchedule(boolean activated, MiningScheduleFrequencyType frequency,
      MiningScheduleDayOfWeek dayOfWeek, String scheduleTimeValue) {
    setActivated(activated);
    setFrequency(frequency);
    setDayOfWeek(dayOfWeek);
    this.scheduleTimeValue = scheduleTimeValue;
  }

  public Long getId() {
    return id;
  }

  /**
   * A null value reads as false.
   */
  public boolean getActivated() {
    return Boolean.TRUE.equals(activated);
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
  }

  public MiningScheduleFrequencyType getFrequency() {
    return MiningScheduleFrequencyType.getByValue(frequencyByte);
  }

  /**
   * frequency must be non-null, since its value is read directly.
   */
  public void setFrequency(MiningScheduleFrequencyType frequency) {
    this.frequencyByte = frequency.getValue();
  }

  public MiningScheduleDayOfWeek getDayOfWeek() {
    return dayOfWeekByte == null ? null : MiningScheduleDayOfWeek.getByValue(dayOfWeekByte);
  }

  public void setDayOfWeek(MiningScheduleDayOfWeek dayOfWeek) {
    this.dayOfWeekByte = dayOfWeek == null ? null : dayOfWeek.getValue();
  }

  public String getScheduleTimeValue() {
    return scheduleTimeValue;
  }

  public void setScheduleTimeValue(String scheduleTimeValue) {
    this.scheduleTimeValue = scheduleTimeValue;
  }

  @Override
  public String toString() {
    return "MiningSyncSchedule{id=" + id + ", activated=" + activated + ", frequencyByte=" + frequencyByte
        + ", dayOfWeekByte=" + dayOfWeekByte + ", scheduleTimeValue=" + scheduleTimeValue + "}";
  }
}

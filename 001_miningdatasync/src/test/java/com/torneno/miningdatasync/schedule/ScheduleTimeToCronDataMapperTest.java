/*
 * Checks that a stored 12-hour schedule time becomes a 24-hour cron hour, minute and time zone,
 * and that frequency bytes outside the known values are rejected.
 */
package com.torneno.miningdatasync.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

// J11: schedule time (12-hour clock, meridiem, zone id) to cron data.
class ScheduleTimeToCronDataMapperTest {

  /**
   * Builds the schedule time directly and runs it through the mapper, so each case names only
   * hour, minute, meridiem and zone.
   */
  private static ScheduleTimeCronData map(int hour, int minute, String meridiem, String zone) {
    return ScheduleTimeToCronDataMapper.mapToCronData(new MiningScheduleTime(hour, minute, meridiem, zone));
  }

  @Test
  void mapsHourMinuteAndZone() throws Exception {
    // 12 AM is midnight, so the cron hour is 0, not 12.
    ScheduleTimeCronData midnight = map(12, 0, "AM", "GMT");
    assertEquals(0, midnight.getHour());

    // Read through Jackson as stored: hour and minute arrive as the strings "3" and "05", the
    // extra field x must not fail the read, and 3 PM then maps to 15:05.
    MiningScheduleTime stored = new ObjectMapper().readValue(
        "{\"hour\":\"3\",\"minute\":\"05\",\"meridiem\":\"PM\",\"timeZone\":\"America/New_York\",\"x\":1}",
        MiningScheduleTime.class);
    ScheduleTimeCronData afternoon = ScheduleTimeToCronDataMapper.mapToCronData(stored);
    assertEquals(15, afternoon.getHour());
    assertEquals(5, afternoon.getMinute());
    assertEquals(TimeZone.getTimeZone("America/New_York"), afternoon.getTimeZone());

    // Lower-case "pm" is not read as afternoon here: hour 1 stays 1.
    assertEquals(1, map(1, 0, "pm", "GMT").getHour());
    // An unknown zone id such as "Foo" yields GMT, as TimeZone.getTimeZone does.
    assertEquals(TimeZone.getTimeZone("GMT"), map(1, 0, "AM", "Foo").getTimeZone());
  }

  @Test
  void unknownFrequencyIsRejected() {
    // Byte 2 is WEEKLY; byte 4 has no frequency, so getByValue throws.
    assertEquals(MiningScheduleFrequencyType.WEEKLY, MiningScheduleFrequencyType.getByValue((byte) 2));
    assertThrows(IllegalArgumentException.class, () -> MiningScheduleFrequencyType.getByValue((byte) 4));
  }
}

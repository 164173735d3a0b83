/*
 * Builds a Quartz scheduler from default properties, hands it to the schedule manager without ever
 * starting it, and reads back the triggers the manager stores. One-time loads, recurring loads of
 * each frequency, a null schedule, deactivation and job deletion are checked in that order on one
 * scheduler. Each step therefore depends on the triggers left by the step before. The scheduler is
 * shut down in the finally block.
 */
package com.torneno.miningdatasync.schedule;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.quartz.SchedulerProperties;
import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

// J11: one-time and recurring load triggers on a scheduler that is never started, so nothing fires.
class MiningScheduleManagerImplTest {

  /**
   * 3:05 PM in New York; the cron expressions below carry it as second 0, minute 5, hour 15, with
   * the trigger set to that time zone.
   */
  private static final String PM_3_05_NEW_YORK =
      "{\"hour\":\"3\",\"minute\":\"05\",\"meridiem\":\"PM\",\"timeZone\":\"America/New_York\"}";

  /**
   * The recurring trigger's key is derived from the process id alone, so each new recurring
   * schedule for an id is read back at the same key. Returns null once that trigger is removed.
   */
  private static CronTrigger recurring(Scheduler scheduler, long id) throws Exception {
    return (CronTrigger) scheduler.getTrigger(QuartzKeys.triggerKey(id));
  }

  private static MiningSyncSchedule schedule(boolean activated, MiningScheduleFrequencyType frequency) {
    return new MiningSyncSchedule(activated, frequency, MiningScheduleDayOfWeek.MONDAY, PM_3_05_NEW_YORK);
  }

  @Test
  void schedulesOneTimeAndRecurringLoads() throws Exception {
    MiningSyncSchedulerConfiguration configuration = new MiningSyncSchedulerConfiguration();
    Scheduler scheduler = new StdSchedulerFactory(
        SchedulerProperties.getDefaultProperties(configuration, null, "h8b-schedule-test")).getScheduler();
    MiningScheduleManagerImpl manager =
        new MiningScheduleManagerImpl(configuration, new DataSourceConfig(), bean(SecurityContextProvider.class));
    manager.setScheduler(scheduler);
    try {
      as("alice", () -> {
        // Called twice for the same process, yet only one trigger is left on the job afterwards.
        manager.loadEventLogIntoMining(42L, "{cf}");
        manager.loadEventLogIntoMining(42L, "{cf}");
        return null;
      });
      List<? extends Trigger> triggers = scheduler.getTriggersOfJob(QuartzKeys.jobKey(42L));
      assertEquals(1, triggers.size());
      SimpleTrigger once = (SimpleTrigger) triggers.get(0);
      // One-time trigger names begin with the process id and a colon.
      assertTrue(once.getKey().getName().startsWith("42:"));
      // The job data holds the process id as a string, the uuid of the calling user and the
      // serialized custom-field request.
      assertEquals(Map.of("miningProcessId", "42", "initiatorUserUuid", "u-alice", "customFieldRequestSerialized", "{cf}"),
          once.getJobDataMap().getWrappedMap());

      manager.scheduleRecurringUpload(42L, schedule(true, MiningScheduleFrequencyType.WEEKLY));
      CronTrigger weekly = recurring(scheduler, 42L);
      // Weekly on Monday is day of week 2 in Quartz numbering, with ? in the day-of-month field.
      assertEquals("0 5 15 ? * 2", weekly.getCronExpression());
      assertEquals(TimeZone.getTimeZone("America/New_York"), weekly.getTimeZone());
      assertEquals("mining_load_group.42", weekly.getJobKey().toString());
      // Recurring runs carry the system administrator's uuid rather than the calling user's.
      assertEquals("SYSTEM_ADMINISTRATOR_USER0", weekly.getJobDataMap().getString("initiatorUserUuid"));
      manager.scheduleRecurringUpload(42L, schedule(true, MiningScheduleFrequencyType.DAILY));
      assertEquals("0 5 15 ? * *", recurring(scheduler, 42L).getCronExpression());
      manager.scheduleRecurringUpload(42L, schedule(true, MiningScheduleFrequencyType.MONTHLY));
      // Monthly runs on the first of the month at the same time, with ? now in the day-of-week
      // field.
      assertEquals("0 5 15 1 * ?", recurring(scheduler, 42L).getCronExpression());

      manager.scheduleRecurringUpload(7L, null);
      // A null schedule falls back to a daily run at 3:00 AM UTC.
      assertEquals("0 0 3 ? * *", recurring(scheduler, 7L).getCronExpression());
      assertEquals(TimeZone.getTimeZone("UTC"), recurring(scheduler, 7L).getTimeZone());

      // a deactivated schedule removes only the recurring trigger
      manager.scheduleRecurringUpload(42L, schedule(false, MiningScheduleFrequencyType.DAILY));
      assertNull(recurring(scheduler, 42L));
      assertEquals(List.of(once.getKey()),
          scheduler.getTriggersOfJob(QuartzKeys.jobKey(42L)).stream().map(Trigger::getKey).toList());

      // Deleting the job for 42 also removes its remaining one-time trigger; the job for process 7
      // stays.
      assertTrue(manager.deleteEventLogJob(42L));
      assertFalse(scheduler.checkExists(QuartzKeys.jobKey(42L)));
      assertTrue(scheduler.checkExists(QuartzKeys.jobKey(7L)));
    } finally {
      scheduler.shutdown();
    }
  }
}

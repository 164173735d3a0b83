/*
 * Schedules data loads for mining processes on a Quartz scheduler that it builds when the Spring
 * context is refreshed and shuts down when the context closes. Each process id maps to one durable
 * MiningLoadJob. That job can have one-time triggers with random keys and at most one recurring
 * cron trigger keyed by the id. One-time loads carry the current user and a serialized
 * custom-field request in their trigger data. Recurring loads follow a daily, weekly or monthly
 * schedule, or the configured default cron expression. Every scheduling method uses the scheduler
 * field, which stays null until the refresh event has run onStart.
 */
package com.torneno.miningdatasync.schedule;

import com.torneno.globalization.UserGlobalizationUtils;
import com.torneno.quartz.AutowiringSpringBeanJobFactory;
import com.torneno.quartz.SchedulerProperties;
import com.torneno.rdbms.datasource.DataSourceConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.EverythingMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

public class MiningScheduleManagerImpl implements MiningScheduleManager, ApplicationListener<ApplicationContextEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(MiningScheduleManagerImpl.class);
    /**
     * The fully qualified class name becomes the Quartz instance name passed into the scheduler
     * properties at startup.
     */
    private static final String QUARTZ_SCHEDULER_INSTANCE_NAME = MiningScheduleManagerImpl.class.getName();

    private final MiningSyncSchedulerConfiguration schedulerConfiguration;
    private final DataSourceConfig dataSourceConfig;
    private final SecurityContextProvider securityContextProvider;

    /**
     * Set by onStart or setScheduler and null before either runs.
     */
    private Scheduler scheduler;

    public MiningScheduleManagerImpl(
            MiningSyncSchedulerConfiguration schedulerConfiguration,
            DataSourceConfig dataSourceConfig,
            SecurityContextProvider securityContextProvider) {
        this.schedulerConfiguration = schedulerConfiguration;
        this.dataSourceConfig = dataSourceConfig;
        this.securityContextProvider = securityContextProvider;
    }

    @Override
    public void loadEventLogIntoMining(Long miningProcessId, String customFieldRequestSerialized) {
        try {
            // A start time of now lets the trigger fire as soon as a worker thread is free;
            // checked scheduling failures reach callers as IllegalStateException.
            scheduleOneTimeTrigger(miningProcessId, new Date(), customFieldRequestSerialized);
        } catch (MiningScheduleManagerException e) {
            throw new IllegalStateException("Unexpected failure when loading Mining data for miningProcessId: " + miningProcessId, e);
        }
    }

    @Override
    public void scheduleRecurringUpload(Long miningProcessId, MiningSyncSchedule syncSchedule) {
        try {
            // A null schedule falls back to the configured default cron expression in the primary
            // time zone.
            if (syncSchedule == null) {
                scheduleDefaultRecurringTrigger(miningProcessId);
            } else {
                scheduleRecurringTrigger(miningProcessId, syncSchedule);
            }
        } catch (MiningScheduleManagerException e) {
            throw new IllegalStateException("Unexpected failure when scheduling recurring upload of Mining data for processId: "
                    + miningProcessId, e);
        }
    }

    /**
     * Quartz deleteJob removes the job with all of its triggers, recurring ones included; false
     * means no such job or a logged scheduler error.
     */
    public boolean deleteEventLogJob(Long miningProcessId) {
        JobKey jobKey = QuartzKeys.jobKey(miningProcessId);
        try {
            return scheduler.deleteJob(jobKey);
        } catch (SchedulerException e) {
            LOG.error(getLogMessage(miningProcessId, "Failed to delete quartz job"), e);
            return false;
        }
    }

    /**
     * Returns the new trigger's name, for example "42:" plus a random UUID for process 42, so
     * repeated calls never share a trigger key.
     */
    String scheduleOneTimeTrigger(Long miningProcessId, Date startTime, String customFieldRequestSerialized)
            throws MiningScheduleManagerException {
        try {
            JobDetail jobDetail = getOrBuildJobDetail(miningProcessId);
            TriggerKey key = getTriggerKey(miningProcessId);
            // The initiator recorded for a one-time load is the calling user.
            String currentUserUuid = securityContextProvider.get().getUserUuid();
            SimpleTrigger trigger = (SimpleTrigger) TriggerBuilder.newTrigger().withIdentity(key).forJob(jobDetail.getKey())
                    .usingJobData("miningProcessId", miningProcessId.toString())
                    .usingJobData("initiatorUserUuid", currentUserUuid)
                    .usingJobData("customFieldRequestSerialized", customFieldRequestSerialized)
                    .startAt(startTime)
                    .build();
            // With replace set to true the job detail is stored or overwritten together with the
            // new trigger; the random key keeps it from colliding with any existing trigger.
            scheduler.scheduleJob(jobDetail, Sets.newHashSet(trigger), true);
            // This must follow scheduleJob so that the new trigger is already attached to the job,
            // and passing its key protects it from the sweep.
            removePendingTriggers(jobDetail, trigger.getKey());
            LOG.debug(getLogMessage(miningProcessId, String.format("One-time job scheduled with startTime: %s", startTime.toString())));
            return trigger.getKey().getName();
        } catch (SchedulerException e) {
            throw new MiningScheduleManagerException(e);
        }
    }

    // Unschedules the job's one-time triggers that are neither running nor the one just scheduled
    private void removePendingTriggers(final JobDetail jobDetail, final TriggerKey currentTriggerKey) throws SchedulerException {
        List<? extends Trigger> triggersList = scheduler.getTriggersOfJob(jobDetail.getKey());
        // Collects trigger keys of every job currently executing on this scheduler, so a one-time
        // trigger that is firing is kept.
        List<TriggerKey> activeTriggers = scheduler.getCurrentlyExecutingJobs().stream()
                .map(jobExecutionContext -> jobExecutionContext.getTrigger().getKey()).collect(Collectors.toList());
        activeTriggers.add(currentTriggerKey);

        // Example: process 42 has cron trigger "42", pending "42:a", running "42:b" and new
        // "42:c"; only "42:a" is unscheduled.
        triggersList.stream()
                .filter(t -> isPendingOneTimeTrigger(t, activeTriggers))
                .forEach(t -> unscheduleJob(jobDetail, t.getKey()));
    }

    private static boolean isPendingOneTimeTrigger(final Trigger t, final List<TriggerKey> activeTriggers) {
        // Only SimpleTriggers match, so the recurring cron trigger is never removed by this sweep.
        return t instanceof SimpleTrigger && !activeTriggers.contains(t.getKey());
    }

    String scheduleRecurringTrigger(Long miningProcessId, MiningSyncSchedule syncSchedule) throws MiningScheduleManagerException {
        try {
            JobDetail jobDetail = getOrBuildJobDetail(miningProcessId);
            TriggerKey triggerKey = QuartzKeys.triggerKey(miningProcessId);
            // An activated schedule is turned into a cron trigger, while a deactivated one removes
            // the recurring trigger if the job exists.
            if (syncSchedule.getActivated()) {
                ScheduleTimeCronData scheduleTimeCronData = getScheduleTimeCronData(syncSchedule);
                CronScheduleBuilder cronScheduleBuilder = getCronScheduleBuilder(syncSchedule, scheduleTimeCronData);
                CronTrigger trigger = buildCronTriggerAndScheduleJob(miningProcessId, jobDetail, triggerKey, cronScheduleBuilder);
                LOG.debug(getLogMessage(miningProcessId, "Recurring job scheduled"));
                return trigger.getKey().getName();
            } else {
                // checkIfJobExists reports false on a scheduler error, in which case nothing is
                // unscheduled.
                if (checkIfJobExists(miningProcessId)) {
                    unscheduleJob(jobDetail, triggerKey);
                }
            }
            // The recurring key name is returned even when no trigger was scheduled.
            return triggerKey.getName();
        } catch (Exception e) {
            throw new MiningScheduleManagerException(e);
        }
    }

    String scheduleDefaultRecurringTrigger(Long miningProcessId) throws MiningScheduleManagerException {
        try {
            JobDetail jobDetail = getOrBuildJobDetail(miningProcessId);
            TriggerKey key = QuartzKeys.triggerKey(miningProcessId);
            // The default trigger uses the same key as a user-defined one, so it replaces any
            // existing recurring schedule.
            CronTrigger trigger = buildCronTriggerAndScheduleJob(miningProcessId, jobDetail, key, getDefaultCronSchedule());
            LOG.debug(getLogMessage(miningProcessId, "Set default recurring job scheduled"));
            return trigger.getKey().getName();
        } catch (SchedulerException e) {
            throw new MiningScheduleManagerException(e);
        }
    }

    boolean checkIfJobExists(Long miningProcessId) {
        final JobKey jobKey = QuartzKeys.jobKey(miningProcessId);
        try {
            return scheduler.checkExists(jobKey);
        } catch (SchedulerException e) {
            // Errors are logged at info level and the job is treated as absent.
            LOG.info(getLogMessage(miningProcessId, "Failed to check if quartz job for job key exists: " + jobKey.getName()), e);
            return false;
        }
    }

    private void unscheduleJob(JobDetail jobDetail, TriggerKey triggerKey) {
        try {
            // Failures are only logged, so a sweep over several triggers continues past one that
            // cannot be removed; the durable job itself stays stored.
            scheduler.unscheduleJob(triggerKey);
            logInfo(() -> "Unscheduling mining process load job trigger: " + triggerKey + ", started at: "
                    + triggerKey);
        } catch (SchedulerException e) {
            LOG.warn("Unable to remove trigger: "
                    + triggerKey
                    + ", for job: "
                    + jobDetail.getKey(), e);
        }
    }

    @NotNull
    private ScheduleTimeCronData getScheduleTimeCronData(MiningSyncSchedule syncSchedule) throws JsonProcessingException {
        // The schedule time is stored as JSON and mapped to an hour, minute and time zone for the
        // cron builder.
        ObjectMapper objectMapper = new ObjectMapper();
        MiningScheduleTime scheduleTime = objectMapper
                .readValue(syncSchedule.getScheduleTimeValue(), MiningScheduleTime.class);
        return ScheduleTimeToCronDataMapper.mapToCronData(scheduleTime);
    }

    private CronScheduleBuilder getCronScheduleBuilder(MiningSyncSchedule syncSchedule, ScheduleTimeCronData scheduleTimeCronData)
            throws SchedulerException {
        MiningScheduleFrequencyType frequency = syncSchedule.getFrequency();
        // Every frequency uses the mapped hour, minute and time zone, and MONTHLY always fires on
        // day 1; a null or unknown frequency ends in SchedulerException.
        if (MiningScheduleFrequencyType.DAILY == frequency) {
            return CronScheduleBuilder
                    .dailyAtHourAndMinute(scheduleTimeCronData.getHour(), scheduleTimeCronData.getMinute())
                    .inTimeZone(scheduleTimeCronData.getTimeZone());
        } else if (MiningScheduleFrequencyType.WEEKLY == frequency) {
            return CronScheduleBuilder
                    .weeklyOnDayAndHourAndMinute(syncSchedule.getDayOfWeek().getValue(), scheduleTimeCronData.getHour(),
                            scheduleTimeCronData.getMinute())
                    .inTimeZone(scheduleTimeCronData.getTimeZone());
        } else if (MiningScheduleFrequencyType.MONTHLY == frequency) {
            return CronScheduleBuilder
                    .monthlyOnDayAndHourAndMinute(1, scheduleTimeCronData.getHour(), scheduleTimeCronData.getMinute())
                    .inTimeZone(scheduleTimeCronData.getTimeZone());
        } else {
            throw new SchedulerException("Failed to determine the cron schedule frequency.");
        }
    }

    private CronTrigger buildCronTriggerAndScheduleJob(Long miningProcessId,
            JobDetail jobDetail,
            TriggerKey key,
            CronScheduleBuilder cronScheduleBuilder) throws SchedulerException {
        // Cron triggers carry a fixed initiator value instead of the current user, and no
        // custom-field request.
        CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(key).forJob(jobDetail.getKey())
                .withSchedule(cronScheduleBuilder)
                .usingJobData("miningProcessId", miningProcessId.toString())
                .usingJobData("initiatorUserUuid", "SYSTEM_ADMINISTRATOR_USER0")
                .build();
        // The key is the process id, so scheduling again with replace set to true overwrites the
        // previous recurring trigger.
        scheduler.scheduleJob(jobDetail, Sets.newHashSet(trigger), true);
        return trigger;
    }

    private CronScheduleBuilder getDefaultCronSchedule() {
        // With the fallback "0 0 3 ? * *" the load fires daily at 03:00 in the primary time zone.
        return CronScheduleBuilder.cronSchedule(schedulerConfiguration.getCronExpression())
                .inTimeZone(getPrimaryTimeZone());
    }

    TimeZone getPrimaryTimeZone() {
        return UserGlobalizationUtils.getPrimaryTimeZone();
    }

    TriggerKey getTriggerKey(Long miningProcessId) {
        return QuartzKeys.nonRecurringTriggerKey(miningProcessId);
    }

    /**
     * A stored job is reused so its existing triggers stay attached. A new job is durable, so it
     * persists without triggers, and it requests recovery, so Quartz re-runs it if the scheduler
     * stopped mid-execution.
     */
    JobDetail getOrBuildJobDetail(Long miningProcessId) throws SchedulerException {
        JobKey jobKey = QuartzKeys.jobKey(miningProcessId);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
            return jobDetail;
        }

        return JobBuilder.newJob(MiningLoadJob.class).storeDurably().requestRecovery().withIdentity(jobKey).build();
    }

    private static String getLogMessage(Long miningProcessId, String message) {
        return getLogMessagePrefix(miningProcessId) + " " + message;
    }

    /**
     * Example: id 42 gives "[miningProcessId: 42]", which getLogMessage follows with a space and
     * the message.
     */
    private static String getLogMessagePrefix(Long miningProcessId) {
        if (null == miningProcessId) {
            return "[Null miningProcessId]";
        }

        return String.format("[miningProcessId: %d]", miningProcessId);
    }

    @Override
    public void onApplicationEvent(@NotNull ApplicationContextEvent event) {
        // Refresh builds and starts the scheduler, and close shuts it down only if one was built.
        if (event instanceof ContextRefreshedEvent) {
            onStart((ContextRefreshedEvent) event);
        } else if (event instanceof ContextClosedEvent && scheduler != null) {
            // Spring does not manage the scheduler built in onStart, so it is shut down here.
            try {
                // Passing true makes shutdown wait for running jobs to complete.
                scheduler.shutdown(true);
            } catch (SchedulerException e) {
                LOG.warn("Failed to shut down " + MiningScheduleManager.class.getName() + " Quartz scheduler", e);
            }
        }
    }

    private void onStart(ContextRefreshedEvent contextRefreshedEvent) {
        // Auto-startup is off, so the scheduler starts only at the explicit start() after
        // afterPropertiesSet has initialised it.
        SchedulerFactoryBean schedulerFactory = new SchedulerFactoryBean();
        AutowiringSpringBeanJobFactory jobFactory = new AutowiringSpringBeanJobFactory();
        // The job factory receives the refreshed application context for creating job instances.
        jobFactory.setApplicationContext(contextRefreshedEvent.getApplicationContext());
        schedulerFactory.setJobFactory(jobFactory);
        schedulerFactory.setQuartzProperties(
                SchedulerProperties.getDefaultProperties(schedulerConfiguration, dataSourceConfig, QUARTZ_SCHEDULER_INSTANCE_NAME));
        schedulerFactory.setAutoStartup(false);

        try {
            schedulerFactory.afterPropertiesSet();
            schedulerFactory.start();

            setScheduler(schedulerFactory.getScheduler());
            // The logging listener is registered for every trigger on this scheduler.
            scheduler.getListenerManager().addTriggerListener(new LoggingTriggerListener("default"), EverythingMatcher.allTriggers());
            logInfo(() -> "Started " + MiningScheduleManager.class.getName() + " Quartz scheduler");
        } catch (Exception e) {
            // Any startup failure is rethrown unchecked and leaves the scheduler field unset or
            // unlistened.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets package code supply a scheduler without running onStart.
     */
    void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    private static void logInfo(Supplier<String> messageSupplier) {
        // The supplier defers building the message until info logging is known to be enabled.
        if (LOG.isInfoEnabled()) {
            LOG.info(messageSupplier.get());
        }
    }

}

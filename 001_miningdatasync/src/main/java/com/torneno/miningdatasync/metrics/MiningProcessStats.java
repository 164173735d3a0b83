/*
 * Holds one snapshot of counts, minimums, maximums and averages that describe a set of mining
 * processes, assembled through a nested builder and then frozen. A caller gets a builder from
 * getBuilder and chains setter calls; each setter stores one value and returns the same builder.
 * The caller then calls build, which hands the builder to the private constructor, and that
 * constructor copies every builder field into a matching final field. From then on the values are
 * read through getters or as one bracketed text line from toString. Builder fields start at zero,
 * so any value never set is reported as zero, and no step checks one value against another.
 */
package com.torneno.miningdatasync.metrics;

/**
 * Final and with a private constructor, so the only way to get an instance is getBuilder followed
 * by build. Every field is a final primitive, so an instance cannot change once built. Changing
 * the builder afterwards has no effect on objects it already produced.
 */
public final class MiningProcessStats {
    /**
     * Total process count, stored exactly as the caller set it. Nothing in this class derives it
     * from, or checks it against, the per-category counts that follow. For example, a total of 10
     * with 4 scheduled and 3 unscheduled is accepted as is.
     */
    private final long numberOfProcesses;
    /**
     * This count and the next form a with/without pair. The pair is not tied to the total by any
     * code here, so any sum check has to happen where the values are computed.
     */
    private final long numberOfProcessesWithScheduledUpdates;
    private final long numberOfProcessesWithoutScheduledUpdates;
    /**
     * Daily, weekly and monthly counts are three independent longs. No field holds other
     * frequencies, and nothing requires the three to add up to the scheduled count above.
     */
    private final long numberOfProcessesWithDailyUpdates;
    private final long numberOfProcessesWithWeeklyUpdates;
    private final long numberOfProcessesWithMonthlyUpdates;
    /**
     * A with/without pair, like the scheduled-update pair. Both values come straight from the
     * builder without any cross-check.
     */
    private final long numberOfProcessesWithAutomationType;
    private final long numberOfProcessesWithoutAutomationType;
    /**
     * A with/without pair for event users. Like the other pairs, a value that was never set on the
     * builder reads back as zero rather than as unknown.
     */
    private final long numberOfProcessesWithEventUser;
    private final long numberOfProcessesWithoutEventUser;
    /**
     * Three counts split by whether a process has a start, an end, or both. No field counts
     * processes with neither, so that group can only be inferred as the total minus these three,
     * if the caller's data allows it.
     */
    private final long numberOfProcessesWithBothStartAndEnd;
    private final long numberOfProcessesWithOnlyStart;
    private final long numberOfProcessesWithOnlyEnd;
    /**
     * The maximum, minimum and average of case rows are all long. The average therefore holds only
     * a whole number: a true mean such as 2.5 must be rounded or truncated by the caller before
     * setAverageNumberOfCaseRows, because the setter takes a long.
     */
    private final long maximumNumberOfCaseRows;
    private final long minimumNumberOfCaseRows;
    private final long averageNumberOfCaseRows;
    /**
     * A using/not-using pair for record events, stored independently with no sum check.
     */
    private final long numberOfProcessesUsingRecordEvents;
    private final long numberOfProcessesNotUsingRecordEvents;
    /**
     * Five bucket counts for case attributes, whose edges exist only in the names: 1 to 5, 6 to
     * 10, 11 to 20, 21 to 30, and more than 30. There is no zero bucket here, unlike the case
     * filter buckets further down, so processes with no case attributes fall in none of these
     * fields.
     */
    private final long numberOfProcessesWith1to5CaseAttributes;
    private final long numberOfProcessesWith6to10CaseAttributes;
    private final long numberOfProcessesWith11to20CaseAttributes;
    private final long numberOfProcessesWith21to30CaseAttributes;
    private final long numberOfProcessesWithMoreThan30CaseAttributes;
    /**
     * Event attribute buckets with the same five ranges as the case attribute buckets above, and
     * likewise with no bucket for zero.
     */
    private final long numberOfProcessesWith1to5EventAttributes;
    private final long numberOfProcessesWith6to10EventAttributes;
    private final long numberOfProcessesWith11to20EventAttributes;
    private final long numberOfProcessesWith21to30EventAttributes;
    private final long numberOfProcessesWithMoreThan30EventAttributes;
    /**
     * Event row statistics keep the same all-long shape as the case row statistics, so the average
     * here is also a whole number chosen by the caller.
     */
    private final long maximumNumberOfEventRows;
    private final long minimumNumberOfEventRows;
    private final long averageNumberOfEventRows;
    /**
     * Distinct actions are stored as int for maximum and minimum, while nearly every other extreme
     * in this class is long. The average is a double, so a mean such as 7.4 is kept with its
     * fraction.
     */
    private final int maximumNumberOfDistinctActions;
    private final int minimumNumberOfDistinctActions;
    private final double averageNumberOfDistinctActions;
    /**
     * Analyst, viewer and data steward statistics each store maximum, minimum and average as long.
     * Each average therefore carries no fractional part. For example, a mean of 1.75 analysts must
     * be turned into 1 or 2 before it reaches the builder.
     */
    private final long maximumNumberOfAnalysts;
    private final long minimumNumberOfAnalysts;
    private final long averageNumberOfAnalysts;
    private final long maximumNumberOfViewers;
    private final long minimumNumberOfViewers;
    private final long averageNumberOfViewers;
    private final long maximumNumberOfDataStewards;
    private final long minimumNumberOfDataStewards;
    private final long averageNumberOfDataStewards;

    /**
     * A total count plus minimum, double average and maximum for date-difference custom
     * attributes. The maximum's name ends in the plural "Attributes", unlike the matching range
     * and aggregation fields, and its getter and setter keep that plural spelling.
     */
    private final long groupsBasedOnDateDifferenceCustomAttributeCount;
    private final long minimumGroupsBasedOnDateDifferenceCustomAttribute;
    private final double averageGroupsBasedOnDateDifferenceCustomAttribute;
    private final long maximumGroupsBasedOnDateDifferenceCustomAttributes;

    /**
     * Range custom attribute statistics, in the same shape as the date-difference block: a long
     * count, long extremes and a double average.
     */
    private final long groupsBasedOnRangeCustomAttributeCount;
    private final long minimumGroupsBasedOnRangeCustomAttribute;
    private final double averageGroupsBasedOnRangeCustomAttribute;
    private final long maximumGroupsBasedOnRangeCustomAttribute;

    /**
     * Aggregation custom attribute statistics, in the same shape as the two blocks above.
     */
    private final long groupsBasedOnAggregationCustomAttributeCount;
    private final long minimumGroupsBasedOnAggregationCustomAttribute;
    private final double averageGroupsBasedOnAggregationCustomAttribute;
    private final long maximumGroupsBasedOnAggregationCustomAttribute;

    /**
     * How many processes have at least one attribute of each group kind. These are separate from
     * the per-kind totals above. For example, one process with three range attributes adds 3 to
     * the range total but only 1 here.
     */
    private final long processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount;
    private final long processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount;
    private final long processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount;

    /**
     * Case filter statistics put the double average first, then the long extremes. The buckets
     * start at zero filters, so, unlike the attribute buckets, a process with none is counted.
     */
    private final double averageNumberOfCaseFilters;
    private final long maximumNumberOfCaseFilters;
    private final long minimumNumberOfCaseFilters;
    private final long numberOfProcessesWith0CaseFilters;
    private final long numberOfProcessesWith1to5CaseFilters;
    private final long numberOfProcessesWith6to10CaseFilters;
    private final long numberOfProcessesWith11to20CaseFilters;
    private final long numberOfProcessesWithGreaterThan20CaseFilters;

    /**
     * Event filter statistics, in the same shape and with the same bucket edges as the case
     * filters: 0, 1 to 5, 6 to 10, 11 to 20, and more than 20.
     */
    private final double averageNumberOfEventFilters;
    private final long maximumNumberOfEventFilters;
    private final long minimumNumberOfEventFilters;
    private final long numberOfProcessesWith0EventFilters;
    private final long numberOfProcessesWith1to5EventFilters;
    private final long numberOfProcessesWith6to10EventFilters;
    private final long numberOfProcessesWith11to20EventFilters;
    private final long numberOfProcessesWithGreaterThan20EventFilters;

    /**
     * Find-and-replace custom attribute statistics: a total, long extremes, a double average, and
     * a count of processes having at least one.
     */
    private final long findAndReplaceCustomAttributeCount;
    private final long minimumFindAndReplaceCustomAttribute;
    private final double averageFindAndReplaceCustomAttribute;
    private final long maximumFindAndReplaceCustomAttribute;
    private final long processesWithAtLeastOneFindAndReplaceCustomAttributeCount;
    /**
     * Find-and-replace attributes split into activity, categorical and descriptive counts. No code
     * checks that the three add up to findAndReplaceCustomAttributeCount.
     */
    private final long findAndReplaceCustomAttributeActivityCount;
    private final long findAndReplaceCustomAttributeCategoricalCount;
    private final long findAndReplaceCustomAttributeDescriptiveCount;

    /**
     * The used and total counts of ad hoc event filter recommendations are stored separately, and
     * no ratio is computed here. A caller that divides them must handle a total of zero: long
     * division by zero throws ArithmeticException, while double division gives NaN or infinity.
     * For example, used 3 and total 12 give 0 as longs but 0.25 as doubles.
     */
    private final long usedAdHocEventFilterRecommendationsCount;
    private final long totalAdHocEventFilterRecommendationsCount;

    /**
     * Reached only from MiningProcessStatsBuilder.build, so the argument is always the builder
     * that build was called on. Adding a statistic means touching six places that must stay in
     * step: the field here, the builder field, its setter, the copy line in this constructor, the
     * getter, and the toString text. If the copy line is left out, the new final field fails to
     * compile because it is never assigned.
     */
    private MiningProcessStats(MiningProcessStatsBuilder miningProcessStatsBuilder) {
        // Each assignment copies a primitive, so the new object shares no mutable state with the
        // builder. Later setter calls on the same builder do not reach this instance.
        numberOfProcesses = miningProcessStatsBuilder.numberOfProcesses;
        numberOfProcessesWithScheduledUpdates = miningProcessStatsBuilder.numberOfProcessesWithScheduledUpdates;
        numberOfProcessesWithoutScheduledUpdates = miningProcessStatsBuilder.numberOfProcessesWithoutScheduledUpdates;
        numberOfProcessesWithDailyUpdates = miningProcessStatsBuilder.numberOfProcessesWithDailyUpdates;
        numberOfProcessesWithWeeklyUpdates = miningProcessStatsBuilder.numberOfProcessesWithWeeklyUpdates;
        numberOfProcessesWithMonthlyUpdates = miningProcessStatsBuilder.numberOfProcessesWithMonthlyUpdates;
        numberOfProcessesWithAutomationType = miningProcessStatsBuilder.numberOfProcessesWithAutomationType;
        numberOfProcessesWithoutAutomationType = miningProcessStatsBuilder.numberOfProcessesWithoutAutomationType;
        numberOfProcessesWithEventUser = miningProcessStatsBuilder.numberOfProcessesWithEventUser;
        numberOfProcessesWithoutEventUser = miningProcessStatsBuilder.numberOfProcessesWithoutEventUser;
        numberOfProcessesWithBothStartAndEnd = miningProcessStatsBuilder.numberOfProcessesWithBothStartAndEnd;
        numberOfProcessesWithOnlyStart = miningProcessStatsBuilder.numberOfProcessesWithOnlyStart;
        numberOfProcessesWithOnlyEnd = miningProcessStatsBuilder.numberOfProcessesWithOnlyEnd;
        // These copies keep the builder's long type, so whatever whole-number average the caller
        // chose is carried over unchanged.
        maximumNumberOfCaseRows = miningProcessStatsBuilder.maximumNumberOfCaseRows;
        minimumNumberOfCaseRows = miningProcessStatsBuilder.minimumNumberOfCaseRows;
        averageNumberOfCaseRows = miningProcessStatsBuilder.averageNumberOfCaseRows;
        numberOfProcessesUsingRecordEvents = miningProcessStatsBuilder.numberOfProcessesUsingRecordEvents;
        numberOfProcessesNotUsingRecordEvents = miningProcessStatsBuilder.numberOfProcessesNotUsingRecordEvents;
        numberOfProcessesWith1to5CaseAttributes = miningProcessStatsBuilder.numberOfProcessesWith1to5CaseAttributes;
        numberOfProcessesWith6to10CaseAttributes = miningProcessStatsBuilder.numberOfProcessesWith6to10CaseAttributes;
        numberOfProcessesWith11to20CaseAttributes = miningProcessStatsBuilder.numberOfProcessesWith11to20CaseAttributes;
        numberOfProcessesWith21to30CaseAttributes = miningProcessStatsBuilder.numberOfProcessesWith21to30CaseAttributes;
        numberOfProcessesWithMoreThan30CaseAttributes = miningProcessStatsBuilder.numberOfProcessesWithMoreThan30CaseAttributes;
        numberOfProcessesWith1to5EventAttributes = miningProcessStatsBuilder.numberOfProcessesWith1to5EventAttributes;
        numberOfProcessesWith6to10EventAttributes = miningProcessStatsBuilder.numberOfProcessesWith6to10EventAttributes;
        numberOfProcessesWith11to20EventAttributes = miningProcessStatsBuilder.numberOfProcessesWith11to20EventAttributes;
        numberOfProcessesWith21to30EventAttributes = miningProcessStatsBuilder.numberOfProcessesWith21to30EventAttributes;
        numberOfProcessesWithMoreThan30EventAttributes = miningProcessStatsBuilder.numberOfProcessesWithMoreThan30EventAttributes;
        maximumNumberOfEventRows = miningProcessStatsBuilder.maximumNumberOfEventRows;
        minimumNumberOfEventRows = miningProcessStatsBuilder.minimumNumberOfEventRows;
        averageNumberOfEventRows = miningProcessStatsBuilder.averageNumberOfEventRows;
        // The int builder fields go into int fields and the double into a double, so no widening
        // or narrowing happens here.
        maximumNumberOfDistinctActions = miningProcessStatsBuilder.maximumNumberOfDistinctActions;
        minimumNumberOfDistinctActions = miningProcessStatsBuilder.minimumNumberOfDistinctActions;
        averageNumberOfDistinctActions = miningProcessStatsBuilder.averageNumberOfDistinctActions;
        maximumNumberOfAnalysts = miningProcessStatsBuilder.maximumNumberOfAnalysts;
        minimumNumberOfAnalysts = miningProcessStatsBuilder.minimumNumberOfAnalysts;
        averageNumberOfAnalysts = miningProcessStatsBuilder.averageNumberOfAnalysts;
        maximumNumberOfViewers = miningProcessStatsBuilder.maximumNumberOfViewers;
        minimumNumberOfViewers = miningProcessStatsBuilder.minimumNumberOfViewers;
        averageNumberOfViewers = miningProcessStatsBuilder.averageNumberOfViewers;
        maximumNumberOfDataStewards = miningProcessStatsBuilder.maximumNumberOfDataStewards;
        minimumNumberOfDataStewards = miningProcessStatsBuilder.minimumNumberOfDataStewards;
        averageNumberOfDataStewards = miningProcessStatsBuilder.averageNumberOfDataStewards;

        // The three custom attribute group blocks are copied in the order they are declared. Each
        // block's average is a double, so any fraction set on the builder is kept.
        groupsBasedOnDateDifferenceCustomAttributeCount = miningProcessStatsBuilder.groupsBasedOnDateDifferenceCustomAttributeCount;
        minimumGroupsBasedOnDateDifferenceCustomAttribute = miningProcessStatsBuilder.minimumGroupsBasedOnDateDifferenceCustomAttribute;
        averageGroupsBasedOnDateDifferenceCustomAttribute = miningProcessStatsBuilder.averageGroupsBasedOnDateDifferenceCustomAttribute;
        maximumGroupsBasedOnDateDifferenceCustomAttributes = miningProcessStatsBuilder.maximumGroupsBasedOnDateDifferenceCustomAttributes;

        groupsBasedOnRangeCustomAttributeCount = miningProcessStatsBuilder.groupsBasedOnRangeCustomAttributeCount;
        minimumGroupsBasedOnRangeCustomAttribute = miningProcessStatsBuilder.minimumGroupsBasedOnRangeCustomAttribute;
        averageGroupsBasedOnRangeCustomAttribute = miningProcessStatsBuilder.averageGroupsBasedOnRangeCustomAttribute;
        maximumGroupsBasedOnRangeCustomAttribute = miningProcessStatsBuilder.maximumGroupsBasedOnRangeCustomAttribute;

        groupsBasedOnAggregationCustomAttributeCount = miningProcessStatsBuilder.groupsBasedOnAggregationCustomAttributeCount;
        minimumGroupsBasedOnAggregationCustomAttribute = miningProcessStatsBuilder.minimumGroupsBasedOnAggregationCustomAttribute;
        averageGroupsBasedOnAggregationCustomAttribute = miningProcessStatsBuilder.averageGroupsBasedOnAggregationCustomAttribute;
        maximumGroupsBasedOnAggregationCustomAttribute = miningProcessStatsBuilder.maximumGroupsBasedOnAggregationCustomAttribute;

        // The at-least-one counts are copied on their own, with no relation enforced to the
        // per-kind totals copied just above.
        processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount = miningProcessStatsBuilder.processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount;
        processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount = miningProcessStatsBuilder.processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount;
        processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount = miningProcessStatsBuilder.processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount;

        // The filter blocks copy the double average first, in the same order as the field
        // declarations, which makes a missing line easier to spot when the lists are compared side
        // by side.
        averageNumberOfCaseFilters = miningProcessStatsBuilder.averageNumberOfCaseFilters;
        maximumNumberOfCaseFilters = miningProcessStatsBuilder.maximumNumberOfCaseFilters;
        minimumNumberOfCaseFilters = miningProcessStatsBuilder.minimumNumberOfCaseFilters;
        numberOfProcessesWith0CaseFilters = miningProcessStatsBuilder.numberOfProcessesWith0CaseFilters;
        numberOfProcessesWith1to5CaseFilters = miningProcessStatsBuilder.numberOfProcessesWith1to5CaseFilters;
        numberOfProcessesWith6to10CaseFilters = miningProcessStatsBuilder.numberOfProcessesWith6to10CaseFilters;
        numberOfProcessesWith11to20CaseFilters = miningProcessStatsBuilder.numberOfProcessesWith11to20CaseFilters;
        numberOfProcessesWithGreaterThan20CaseFilters = miningProcessStatsBuilder.numberOfProcessesWithGreaterThan20CaseFilters;

        averageNumberOfEventFilters = miningProcessStatsBuilder.averageNumberOfEventFilters;
        maximumNumberOfEventFilters = miningProcessStatsBuilder.maximumNumberOfEventFilters;
        minimumNumberOfEventFilters = miningProcessStatsBuilder.minimumNumberOfEventFilters;
        numberOfProcessesWith0EventFilters = miningProcessStatsBuilder.numberOfProcessesWith0EventFilters;
        numberOfProcessesWith1to5EventFilters = miningProcessStatsBuilder.numberOfProcessesWith1to5EventFilters;
        numberOfProcessesWith6to10EventFilters = miningProcessStatsBuilder.numberOfProcessesWith6to10EventFilters;
        numberOfProcessesWith11to20EventFilters = miningProcessStatsBuilder.numberOfProcessesWith11to20EventFilters;
        numberOfProcessesWithGreaterThan20EventFilters = miningProcessStatsBuilder.numberOfProcessesWithGreaterThan20EventFilters;

        // The find-and-replace values come from builder fields that are filled by setters whose
        // names end in "Count" even where these fields' names do not.
        findAndReplaceCustomAttributeCount = miningProcessStatsBuilder.findAndReplaceCustomAttributeCount;
        minimumFindAndReplaceCustomAttribute = miningProcessStatsBuilder.minimumFindAndReplaceCustomAttribute;
        averageFindAndReplaceCustomAttribute = miningProcessStatsBuilder.averageFindAndReplaceCustomAttribute;
        maximumFindAndReplaceCustomAttribute = miningProcessStatsBuilder.maximumFindAndReplaceCustomAttribute;
        processesWithAtLeastOneFindAndReplaceCustomAttributeCount = miningProcessStatsBuilder.processesWithAtLeastOneFindAndReplaceCustomAttributeCount;
        findAndReplaceCustomAttributeActivityCount = miningProcessStatsBuilder.findAndReplaceCustomAttributeActivityCount;
        findAndReplaceCustomAttributeCategoricalCount = miningProcessStatsBuilder.findAndReplaceCustomAttributeCategoricalCount;
        findAndReplaceCustomAttributeDescriptiveCount = miningProcessStatsBuilder.findAndReplaceCustomAttributeDescriptiveCount;

        // The last two copies. Any field added after these must also get a copy line here, or
        // compilation fails on the unassigned final field.
        usedAdHocEventFilterRecommendationsCount = miningProcessStatsBuilder.usedAdHocEventFilterRecommendationsCount;
        totalAdHocEventFilterRecommendationsCount = miningProcessStatsBuilder.totalAdHocEventFilterRecommendationsCount;
    }

    /**
     * Each call returns a fresh builder with every value at zero, so two builders never share
     * state. A typical chain is
     * getBuilder().setNumberOfProcesses(10).setNumberOfProcessesWithScheduledUpdates(4).build();
     * every statistic not named in the chain reads back as zero.
     */
    public static MiningProcessStatsBuilder getBuilder() {return new MiningProcessStatsBuilder();}

    /**
     * Returns the total exactly as set; none of the category getters below are consulted or summed
     * to produce it.
     */
    public long getNumberOfProcesses() {
        return numberOfProcesses;
    }

    /**
     * Read this getter together with the next one. Nothing guarantees the two add up to
     * getNumberOfProcesses, so a consumer that needs the split to be complete has to check that
     * itself.
     */
    public long getNumberOfProcessesWithScheduledUpdates() {
        return numberOfProcessesWithScheduledUpdates;
    }

    public long getNumberOfProcessesWithoutScheduledUpdates() {
        return numberOfProcessesWithoutScheduledUpdates;
    }

    /**
     * The three frequency getters return independent values. A schedule kind not covered by these
     * names has no getter here.
     */
    public long getNumberOfProcessesWithDailyUpdates() {
        return numberOfProcessesWithDailyUpdates;
    }

    public long getNumberOfProcessesWithWeeklyUpdates() {
        return numberOfProcessesWithWeeklyUpdates;
    }

    public long getNumberOfProcessesWithMonthlyUpdates() {
        return numberOfProcessesWithMonthlyUpdates;
    }

    public long getNumberOfProcessesWithAutomationType() {
        return numberOfProcessesWithAutomationType;
    }

    public long getNumberOfProcessesWithoutAutomationType() {
        return numberOfProcessesWithoutAutomationType;
    }

    public long getNumberOfProcessesWithEventUser() {
        return numberOfProcessesWithEventUser;
    }

    public long getNumberOfProcessesWithoutEventUser() {
        return numberOfProcessesWithoutEventUser;
    }

    /**
     * Returns only the both-ends count. Processes with neither end are not stored anywhere in this
     * class.
     */
    public long getNumberOfProcessesWithBothStartAndEnd() {
        return numberOfProcessesWithBothStartAndEnd;
    }

    public long getNumberOfProcessesWithOnlyStart() {
        return numberOfProcessesWithOnlyStart;
    }

    public long getNumberOfProcessesWithOnlyEnd() {
        return numberOfProcessesWithOnlyEnd;
    }

    /**
     * A maximum of 0 can mean either a true zero or a value that was never set on the builder,
     * since both read the same.
     */
    public long getMaximumNumberOfCaseRows() {
        return maximumNumberOfCaseRows;
    }

    public long getMinimumNumberOfCaseRows() {
        return minimumNumberOfCaseRows;
    }

    /**
     * Returns a long, so any fractional part of the real mean was removed before the value reached
     * the builder.
     */
    public long getAverageNumberOfCaseRows() {
        return averageNumberOfCaseRows;
    }

    public long getNumberOfProcessesUsingRecordEvents() {
        return numberOfProcessesUsingRecordEvents;
    }

    public long getNumberOfProcessesNotUsingRecordEvents() {
        return numberOfProcessesNotUsingRecordEvents;
    }

    /**
     * The bucket getters return stored counts; nothing assigns a process to a bucket in this
     * class, so the 1 to 5 boundaries come only from whatever code called the setter.
     */
    public long getNumberOfProcessesWith1to5CaseAttributes() {
        return numberOfProcessesWith1to5CaseAttributes;
    }

    public long getNumberOfProcessesWith6to10CaseAttributes() {
        return numberOfProcessesWith6to10CaseAttributes;
    }

    public long getNumberOfProcessesWith11to20CaseAttributes() {
        return numberOfProcessesWith11to20CaseAttributes;
    }

    public long getNumberOfProcessesWith21to30CaseAttributes() {
        return numberOfProcessesWith21to30CaseAttributes;
    }

    public long getNumberOfProcessesWithMoreThan30CaseAttributes() {
        return numberOfProcessesWithMoreThan30CaseAttributes;
    }

    public long getNumberOfProcessesWith1to5EventAttributes() {
        return numberOfProcessesWith1to5EventAttributes;
    }

    public long getNumberOfProcessesWith6to10EventAttributes() {
        return numberOfProcessesWith6to10EventAttributes;
    }

    public long getNumberOfProcessesWith11to20EventAttributes() {
        return numberOfProcessesWith11to20EventAttributes;
    }

    public long getNumberOfProcessesWith21to30EventAttributes() {
        return numberOfProcessesWith21to30EventAttributes;
    }

    public long getNumberOfProcessesWithMoreThan30EventAttributes() {
        return numberOfProcessesWithMoreThan30EventAttributes;
    }

    /**
     * Same rules as the case row getters: long values, with an unset value reading as zero.
     */
    public long getMaximumNumberOfEventRows() {
        return maximumNumberOfEventRows;
    }

    public long getMinimumNumberOfEventRows() {
        return minimumNumberOfEventRows;
    }

    public long getAverageNumberOfEventRows() {
        return averageNumberOfEventRows;
    }

    /**
     * Returns int, unlike the long extremes elsewhere. Callers that store all extremes in one
     * long-typed structure widen it without loss.
     */
    public int getMaximumNumberOfDistinctActions() {
        return maximumNumberOfDistinctActions;
    }

    public int getMinimumNumberOfDistinctActions() {
        return minimumNumberOfDistinctActions;
    }

    /**
     * Returns a double, so the value can hold a fraction, and it also holds NaN if the caller
     * passed NaN to the setter.
     */
    public double getAverageNumberOfDistinctActions() { return averageNumberOfDistinctActions; }

    /**
     * The analyst, viewer and data steward getters all return long, including the averages, which
     * are whole numbers.
     */
    public long getMaximumNumberOfAnalysts() {
        return maximumNumberOfAnalysts;
    }

    public long getMinimumNumberOfAnalysts() {
        return minimumNumberOfAnalysts;
    }

    public long getAverageNumberOfAnalysts() {
        return averageNumberOfAnalysts;
    }

    public long getMaximumNumberOfViewers() {
        return maximumNumberOfViewers;
    }

    public long getMinimumNumberOfViewers() {
        return minimumNumberOfViewers;
    }

    public long getAverageNumberOfViewers() {
        return averageNumberOfViewers;
    }

    public long getMaximumNumberOfDataStewards() {
        return maximumNumberOfDataStewards;
    }

    public long getMinimumNumberOfDataStewards() {
        return minimumNumberOfDataStewards;
    }

    public long getAverageNumberOfDataStewards() {
        return averageNumberOfDataStewards;
    }

    /**
     * Total count of date-difference custom attributes, separate from the at-least-one process
     * count returned further down.
     */
    public long getGroupsBasedOnDateDifferenceCustomAttributeCount() {
        return groupsBasedOnDateDifferenceCustomAttributeCount;
    }

    public long getMinimumGroupsBasedOnDateDifferenceCustomAttribute() {
        return minimumGroupsBasedOnDateDifferenceCustomAttribute;
    }

    /**
     * A double average, unlike the long averages of the row and role statistics.
     */
    public double getAverageGroupsBasedOnDateDifferenceCustomAttribute() {
        return averageGroupsBasedOnDateDifferenceCustomAttribute;
    }

    /**
     * The getter keeps the plural "Attributes" spelling of its field. Code that builds getter
     * names from a pattern shared with the range and aggregation getters would not find it.
     */
    public long getMaximumGroupsBasedOnDateDifferenceCustomAttributes() {
        return maximumGroupsBasedOnDateDifferenceCustomAttributes;
    }

    public long getGroupsBasedOnRangeCustomAttributeCount() {
        return groupsBasedOnRangeCustomAttributeCount;
    }

    public long getMinimumGroupsBasedOnRangeCustomAttribute() {
        return minimumGroupsBasedOnRangeCustomAttribute;
    }

    public double getAverageGroupsBasedOnRangeCustomAttribute() {
        return averageGroupsBasedOnRangeCustomAttribute;
    }

    public long getMaximumGroupsBasedOnRangeCustomAttribute() {
        return maximumGroupsBasedOnRangeCustomAttribute;
    }

    public long getGroupsBasedOnAggregationCustomAttributeCount() {
        return groupsBasedOnAggregationCustomAttributeCount;
    }

    public long getMinimumGroupsBasedOnAggregationCustomAttribute() {
        return minimumGroupsBasedOnAggregationCustomAttribute;
    }

    public double getAverageGroupsBasedOnAggregationCustomAttribute() {
        return averageGroupsBasedOnAggregationCustomAttribute;
    }

    public long getMaximumGroupsBasedOnAggregationCustomAttribute() {
        return maximumGroupsBasedOnAggregationCustomAttribute;
    }

    /**
     * Counts processes rather than attributes. Three date-difference attributes on one process add
     * 1 here and 3 to getGroupsBasedOnDateDifferenceCustomAttributeCount.
     */
    public long getProcessesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount() {
        return processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount;
    }

    public long getProcessesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount() {
        return processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount;
    }

    public long getProcessesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount() {
        return processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount;
    }

    /**
     * A double average; the matching maximum and minimum getters below return long.
     */
    public double getAverageNumberOfCaseFilters() {
        return averageNumberOfCaseFilters;
    }

    public long getMaximumNumberOfCaseFilters() {
        return maximumNumberOfCaseFilters;
    }

    public long getMinimumNumberOfCaseFilters() {
        return minimumNumberOfCaseFilters;
    }

    /**
     * The zero-filter bucket exists only for filters, so a count of processes without case
     * attributes cannot be read the same way.
     */
    public long getNumberOfProcessesWith0CaseFilters() {
        return numberOfProcessesWith0CaseFilters;
    }

    public long getNumberOfProcessesWith1to5CaseFilters() {
        return numberOfProcessesWith1to5CaseFilters;
    }

    public long getNumberOfProcessesWith6to10CaseFilters() {
        return numberOfProcessesWith6to10CaseFilters;
    }

    public long getNumberOfProcessesWith11to20CaseFilters() {
        return numberOfProcessesWith11to20CaseFilters;
    }

    public long getNumberOfProcessesWithGreaterThan20CaseFilters() {
        return numberOfProcessesWithGreaterThan20CaseFilters;
    }

    /**
     * The event filter getters mirror the case filter getters in types and bucket edges.
     */
    public double getAverageNumberOfEventFilters() {
        return averageNumberOfEventFilters;
    }

    public long getMaximumNumberOfEventFilters() {
        return maximumNumberOfEventFilters;
    }

    public long getMinimumNumberOfEventFilters() {
        return minimumNumberOfEventFilters;
    }

    public long getNumberOfProcessesWith0EventFilters() {
        return numberOfProcessesWith0EventFilters;
    }

    public long getNumberOfProcessesWith1to5EventFilters() {
        return numberOfProcessesWith1to5EventFilters;
    }

    public long getNumberOfProcessesWith6to10EventFilters() {
        return numberOfProcessesWith6to10EventFilters;
    }

    public long getNumberOfProcessesWith11to20EventFilters() {
        return numberOfProcessesWith11to20EventFilters;
    }

    public long getNumberOfProcessesWithGreaterThan20EventFilters() {
        return numberOfProcessesWithGreaterThan20EventFilters;
    }

    /**
     * Returns the total find-and-replace count; the activity, categorical and descriptive counts
     * below are not summed to produce it.
     */
    public long getFindAndReplaceCustomAttributeCount() {
        return findAndReplaceCustomAttributeCount;
    }

    /**
     * Returns the value stored by setMinimumFindAndReplaceCustomAttributeCount, whose name carries
     * a "Count" suffix that this getter lacks.
     */
    public long getMinimumFindAndReplaceCustomAttribute() {
        return minimumFindAndReplaceCustomAttribute;
    }

    public double getAverageFindAndReplaceCustomAttribute() {
        return averageFindAndReplaceCustomAttribute;
    }

    public long getMaximumFindAndReplaceCustomAttribute() {
        return maximumFindAndReplaceCustomAttribute;
    }

    /**
     * Counts processes having at least one find-and-replace attribute, not the attributes
     * themselves.
     */
    public long getProcessesWithAtLeastOneFindAndReplaceCustomAttributeCount() {
        return processesWithAtLeastOneFindAndReplaceCustomAttributeCount;
    }

    public long getFindAndReplaceCustomAttributeActivityCount() {
        return findAndReplaceCustomAttributeActivityCount;
    }

    public long getFindAndReplaceCustomAttributeCategoricalCount() {
        return findAndReplaceCustomAttributeCategoricalCount;
    }

    public long getFindAndReplaceCustomAttributeDescriptiveCount() {
        return findAndReplaceCustomAttributeDescriptiveCount;
    }

    /**
     * Returns the used count only. Dividing it by getTotalAdHocEventFilterRecommendationsCount
     * needs a guard for a total of zero.
     */
    public long getUsedAdHocEventFilterRecommendationsCount() {
        return usedAdHocEventFilterRecommendationsCount;
    }

    public long getTotalAdHocEventFilterRecommendationsCount() {
        return totalAdHocEventFilterRecommendationsCount;
    }

    /**
     * Builds one line of the form "MiningProcessStatistics [name=value, ...]" using Java's default
     * string conversion for each primitive. A double 3.0 prints as "3.0" and a long 3 as "3". The
     * label reads MiningProcessStatistics, not the class name, so text searches for the class name
     * will not match this output.
     */
    @Override
    public String toString() {
        // The text is built in two expressions joined by +=. Every field appears once, in
        // declaration order, under its own field name, including the plural date-difference
        // maximum.
        String miningProcessStatisticsString = "MiningProcessStatistics [numberOfProcesses=" + numberOfProcesses
                + ", numberOfProcessesWithScheduledUpdates=" + numberOfProcessesWithScheduledUpdates
                + ", numberOfProcessesWithoutScheduledUpdates=" + numberOfProcessesWithoutScheduledUpdates
                + ", numberOfProcessesWithDailyUpdates=" + numberOfProcessesWithDailyUpdates
                + ", numberOfProcessesWithWeeklyUpdates=" + numberOfProcessesWithWeeklyUpdates
                + ", numberOfProcessesWithMonthlyUpdates=" + numberOfProcessesWithMonthlyUpdates
                + ", numberOfProcessesWithAutomationType=" + numberOfProcessesWithAutomationType
                + ", numberOfProcessesWithoutAutomationType=" + numberOfProcessesWithoutAutomationType
                + ", numberOfProcessesWithEventUser=" + numberOfProcessesWithEventUser
                + ", numberOfProcessesWithoutEventUser=" + numberOfProcessesWithoutEventUser
                + ", numberOfProcessesWithBothStartAndEnd=" + numberOfProcessesWithBothStartAndEnd
                + ", numberOfProcessesWithOnlyStart=" + numberOfProcessesWithOnlyStart
                + ", numberOfProcessesWithOnlyEnd=" + numberOfProcessesWithOnlyEnd
                + ", maximumNumberOfCaseRows=" + maximumNumberOfCaseRows
                + ", minimumNumberOfCaseRows=" + minimumNumberOfCaseRows
                + ", averageNumberOfCaseRows=" + averageNumberOfCaseRows
                + ", numberOfProcessesUsingRecordEvents=" + numberOfProcessesUsingRecordEvents
                + ", numberOfProcessesNotUsingRecordEvents=" + numberOfProcessesNotUsingRecordEvents
                + ", numberOfProcessesWith1to5CaseAttributes=" + numberOfProcessesWith1to5CaseAttributes
                + ", numberOfProcessesWith6to10CaseAttributes=" + numberOfProcessesWith6to10CaseAttributes
                + ", numberOfProcessesWith11to20CaseAttributes=" + numberOfProcessesWith11to20CaseAttributes
                + ", numberOfProcessesWith21to30CaseAttributes=" + numberOfProcessesWith21to30CaseAttributes
                + ", numberOfProcessesWithMoreThan30CaseAttributes=" + numberOfProcessesWithMoreThan30CaseAttributes
                + ", numberOfProcessesWith1to5EventAttributes=" + numberOfProcessesWith1to5EventAttributes
                + ", numberOfProcessesWith6to10EventAttributes=" + numberOfProcessesWith6to10EventAttributes
                + ", numberOfProcessesWith11to20EventAttributes=" + numberOfProcessesWith11to20EventAttributes
                + ", numberOfProcessesWith21to30EventAttributes=" + numberOfProcessesWith21to30EventAttributes
                + ", numberOfProcessesWithMoreThan30EventAttributes=" + numberOfProcessesWithMoreThan30EventAttributes
                + ", maximumNumberOfEventRows=" + maximumNumberOfEventRows
                + ", minimumNumberOfEventRows=" + minimumNumberOfEventRows
                + ", averageNumberOfEventRows=" + averageNumberOfEventRows
                + ", maximumNumberOfDistinctActions=" + maximumNumberOfDistinctActions
                + ", minimumNumberOfDistinctActions=" + minimumNumberOfDistinctActions
                + ", averageNumberOfDistinctActions=" + averageNumberOfDistinctActions
                + ", maximumNumberOfAnalysts=" + maximumNumberOfAnalysts
                + ", minimumNumberOfAnalysts=" + minimumNumberOfAnalysts
                + ", averageNumberOfAnalysts=" + averageNumberOfAnalysts
                + ", maximumNumberOfViewers=" + maximumNumberOfViewers
                + ", minimumNumberOfViewers=" + minimumNumberOfViewers
                + ", averageNumberOfViewers=" + averageNumberOfViewers
                + ", maximumNumberOfDataStewards=" + maximumNumberOfDataStewards
                + ", minimumNumberOfDataStewards=" + minimumNumberOfDataStewards
                + ", averageNumberOfDataStewards=" + averageNumberOfDataStewards
                + ", groupsBasedOnDateDifferenceCustomAttributeCount=" + groupsBasedOnDateDifferenceCustomAttributeCount
                + ", minimumGroupsBasedOnDateDifferenceCustomAttribute=" + minimumGroupsBasedOnDateDifferenceCustomAttribute
                + ", averageGroupsBasedOnDateDifferenceCustomAttribute=" + averageGroupsBasedOnDateDifferenceCustomAttribute
                + ", maximumGroupsBasedOnDateDifferenceCustomAttributes=" + maximumGroupsBasedOnDateDifferenceCustomAttributes
                + ", groupsBasedOnRangeCustomAttributeCount=" + groupsBasedOnRangeCustomAttributeCount
                + ", minimumGroupsBasedOnRangeCustomAttribute=" + minimumGroupsBasedOnRangeCustomAttribute
                + ", averageGroupsBasedOnRangeCustomAttribute=" + averageGroupsBasedOnRangeCustomAttribute
                + ", maximumGroupsBasedOnRangeCustomAttribute=" + maximumGroupsBasedOnRangeCustomAttribute
                + ", groupsBasedOnAggregationCustomAttributeCount=" + groupsBasedOnAggregationCustomAttributeCount
                + ", minimumGroupsBasedOnAggregationCustomAttribute=" + minimumGroupsBasedOnAggregationCustomAttribute
                + ", averageGroupsBasedOnAggregationCustomAttribute=" + averageGroupsBasedOnAggregationCustomAttribute
                + ", maximumGroupsBasedOnAggregationCustomAttribute=" + maximumGroupsBasedOnAggregationCustomAttribute
                + ", processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount=" + processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount
                + ", processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount=" + processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount
                + ", processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount=" + processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount
                + ", averageNumberOfCaseFilters=" + averageNumberOfCaseFilters
                + ", maximumNumberOfCaseFilters=" + maximumNumberOfCaseFilters
                + ", minimumNumberOfCaseFilters=" + minimumNumberOfCaseFilters
                + ", numberOfProcessesWith0CaseFilters=" + numberOfProcessesWith0CaseFilters
                + ", numberOfProcessesWith1to5CaseFilters=" + numberOfProcessesWith1to5CaseFilters
                + ", numberOfProcessesWith6to10CaseFilters=" + numberOfProcessesWith6to10CaseFilters
                + ", numberOfProcessesWith11to20CaseFilters=" + numberOfProcessesWith11to20CaseFilters
                + ", numberOfProcessesWithGreaterThan20CaseFilters=" + numberOfProcessesWithGreaterThan20CaseFilters
                + ", averageNumberOfEventFilters=" + averageNumberOfEventFilters;

        // This second part starts with ", " because the first part ends right after a value
        // without a separator, and it closes with "]". A field added here must also be placed in
        // this order, or the text will no longer follow the declarations.
        miningProcessStatisticsString +=
                ", maximumNumberOfEventFilters=" + maximumNumberOfEventFilters
                + ", minimumNumberOfEventFilters=" + minimumNumberOfEventFilters
                + ", numberOfProcessesWith0EventFilters=" + numberOfProcessesWith0EventFilters
                + ", numberOfProcessesWith1to5EventFilters=" + numberOfProcessesWith1to5EventFilters
                + ", numberOfProcessesWith6to10EventFilters=" + numberOfProcessesWith6to10EventFilters
                + ", numberOfProcessesWith11to20EventFilters=" + numberOfProcessesWith11to20EventFilters
                + ", numberOfProcessesWithGreaterThan20EventFilters=" + numberOfProcessesWithGreaterThan20EventFilters
                + ", findAndReplaceCustomAttributeCount=" + findAndReplaceCustomAttributeCount
                + ", minimumFindAndReplaceCustomAttribute=" + minimumFindAndReplaceCustomAttribute
                + ", averageFindAndReplaceCustomAttribute=" + averageFindAndReplaceCustomAttribute
                + ", maximumFindAndReplaceCustomAttribute=" + maximumFindAndReplaceCustomAttribute
                + ", processesWithAtLeastOneFindAndReplaceCustomAttributeCount=" + processesWithAtLeastOneFindAndReplaceCustomAttributeCount
                + ", findAndReplaceCustomAttributeActivityCount=" + findAndReplaceCustomAttributeActivityCount
                + ", findAndReplaceCustomAttributeCategoricalCount=" + findAndReplaceCustomAttributeCategoricalCount
                + ", findAndReplaceCustomAttributeDescriptiveCount=" + findAndReplaceCustomAttributeDescriptiveCount
                + ", usedAdHocEventFilterRecommendationsCount=" + usedAdHocEventFilterRecommendationsCount
                + ", totalAdHocEventFilterRecommendationsCount=" + totalAdHocEventFilterRecommendationsCount + "]";

        // Returns a new string on each call; nothing is cached, which is fine since the fields
        // never change.
        return miningProcessStatisticsString;
    }

    /**
     * Mutable collector for every statistic, reached only through getBuilder because its
     * constructor is private. It can be reused: each build call takes a snapshot of the current
     * values.
     */
    public static final class MiningProcessStatsBuilder {
        /**
         * Builder fields have no initializers, so each starts at 0, or 0.0 for doubles. A
         * statistic the caller forgets to set is reported as zero, with no error.
         */
        private long numberOfProcesses;
        private long numberOfProcessesWithScheduledUpdates;
        private long numberOfProcessesWithoutScheduledUpdates;
        private long numberOfProcessesWithDailyUpdates;
        private long numberOfProcessesWithWeeklyUpdates;
        private long numberOfProcessesWithMonthlyUpdates;
        private long numberOfProcessesWithAutomationType;
        private long numberOfProcessesWithoutAutomationType;
        private long numberOfProcessesWithEventUser;
        private long numberOfProcessesWithoutEventUser;
        private long numberOfProcessesWithBothStartAndEnd;
        private long numberOfProcessesWithOnlyStart;
        private long numberOfProcessesWithOnlyEnd;
        /**
         * The builder keeps the same types as the outer class, so the average case rows is long
         * here too and the caller must supply a whole number.
         */
        private long maximumNumberOfCaseRows;
        private long minimumNumberOfCaseRows;
        private long averageNumberOfCaseRows;
        private long numberOfProcessesUsingRecordEvents;
        private long numberOfProcessesNotUsingRecordEvents;
        private long numberOfProcessesWith1to5CaseAttributes;
        private long numberOfProcessesWith6to10CaseAttributes;
        private long numberOfProcessesWith11to20CaseAttributes;
        private long numberOfProcessesWith21to30CaseAttributes;
        private long numberOfProcessesWithMoreThan30CaseAttributes;
        private long numberOfProcessesWith1to5EventAttributes;
        private long numberOfProcessesWith6to10EventAttributes;
        private long numberOfProcessesWith11to20EventAttributes;
        private long numberOfProcessesWith21to30EventAttributes;
        private long numberOfProcessesWithMoreThan30EventAttributes;
        private long maximumNumberOfEventRows;
        private long minimumNumberOfEventRows;
        private long averageNumberOfEventRows;
        /**
         * The int and double types match the outer fields exactly, which is what lets the
         * constructor copy them without casts.
         */
        private int maximumNumberOfDistinctActions;
        private int minimumNumberOfDistinctActions;
        private double averageNumberOfDistinctActions;
        private long maximumNumberOfAnalysts;
        private long minimumNumberOfAnalysts;
        private long averageNumberOfAnalysts;
        private long maximumNumberOfViewers;
        private long minimumNumberOfViewers;
        private long averageNumberOfViewers;
        private long maximumNumberOfDataStewards;
        private long minimumNumberOfDataStewards;
        private long averageNumberOfDataStewards;

        /**
         * The builder's group fields repeat the outer declarations, including the plural maximum
         * name, so each copy line pairs identical names.
         */
        private long groupsBasedOnDateDifferenceCustomAttributeCount;
        private long minimumGroupsBasedOnDateDifferenceCustomAttribute;
        private double averageGroupsBasedOnDateDifferenceCustomAttribute;
        private long maximumGroupsBasedOnDateDifferenceCustomAttributes;

        private long groupsBasedOnRangeCustomAttributeCount;
        private long minimumGroupsBasedOnRangeCustomAttribute;
        private double averageGroupsBasedOnRangeCustomAttribute;
        private long maximumGroupsBasedOnRangeCustomAttribute;

        private long groupsBasedOnAggregationCustomAttributeCount;
        private long minimumGroupsBasedOnAggregationCustomAttribute;
        private double averageGroupsBasedOnAggregationCustomAttribute;
        private long maximumGroupsBasedOnAggregationCustomAttribute;

        private long processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount;
        private long processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount;
        private long processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount;

        /**
         * The filter blocks keep the average-first order of the outer class.
         */
        private double averageNumberOfCaseFilters;
        private long maximumNumberOfCaseFilters;
        private long minimumNumberOfCaseFilters;
        private long numberOfProcessesWith0CaseFilters;
        private long numberOfProcessesWith1to5CaseFilters;
        private long numberOfProcessesWith6to10CaseFilters;
        private long numberOfProcessesWith11to20CaseFilters;
        private long numberOfProcessesWithGreaterThan20CaseFilters;

        private double averageNumberOfEventFilters;
        private long maximumNumberOfEventFilters;
        private long minimumNumberOfEventFilters;
        private long numberOfProcessesWith0EventFilters;
        private long numberOfProcessesWith1to5EventFilters;
        private long numberOfProcessesWith6to10EventFilters;
        private long numberOfProcessesWith11to20EventFilters;
        private long numberOfProcessesWithGreaterThan20EventFilters;

        /**
         * These field names lack the "Count" suffix that some of their setters have, which is why
         * those setters' names and their assignments differ.
         */
        private long findAndReplaceCustomAttributeCount;
        private long minimumFindAndReplaceCustomAttribute;
        private double averageFindAndReplaceCustomAttribute;
        private long maximumFindAndReplaceCustomAttribute;
        private long processesWithAtLeastOneFindAndReplaceCustomAttributeCount;
        private long findAndReplaceCustomAttributeActivityCount;
        private long findAndReplaceCustomAttributeCategoricalCount;
        private long findAndReplaceCustomAttributeDescriptiveCount;
        /**
         * The last two builder fields, with no blank line before them, unlike the outer
         * declarations; both still default to zero.
         */
        private long usedAdHocEventFilterRecommendationsCount;
        private long totalAdHocEventFilterRecommendationsCount;

        /**
         * Private, so a builder can only come from getBuilder, which keeps getBuilder as the
         * single documented entry point.
         */
        private MiningProcessStatsBuilder() {}

        /**
         * Every setter follows this pattern: assign one field and return this so calls can be
         * chained. Calling the same setter twice keeps only the last value. For example,
         * setNumberOfProcesses(5) followed by setNumberOfProcesses(8) builds with 8.
         */
        public MiningProcessStatsBuilder setNumberOfProcesses(long numberOfProcesses) {
            this.numberOfProcesses = numberOfProcesses;
            return this;
        }

        /**
         * No setter checks its argument, so negative counts are stored as given and later returned
         * by the getters.
         */
        public MiningProcessStatsBuilder setNumberOfProcessesWithScheduledUpdates(long numberOfProcessesWithScheduledUpdates) {
            this.numberOfProcessesWithScheduledUpdates = numberOfProcessesWithScheduledUpdates;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithoutScheduledUpdates(long numberOfProcessesWithoutScheduledUpdates) {
            this.numberOfProcessesWithoutScheduledUpdates = numberOfProcessesWithoutScheduledUpdates;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithDailyUpdates(long numberOfProcessesWithDailyUpdates) {
            this.numberOfProcessesWithDailyUpdates = numberOfProcessesWithDailyUpdates;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithWeeklyUpdates(long numberOfProcessesWithWeeklyUpdates) {
            this.numberOfProcessesWithWeeklyUpdates = numberOfProcessesWithWeeklyUpdates;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithMonthlyUpdates(long numberOfProcessesWithMonthlyUpdates) {
            this.numberOfProcessesWithMonthlyUpdates = numberOfProcessesWithMonthlyUpdates;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithAutomationType(long numberOfProcessesWithAutomationType) {
            this.numberOfProcessesWithAutomationType = numberOfProcessesWithAutomationType;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithoutAutomationType(long numberOfProcessesWithoutAutomationType) {
            this.numberOfProcessesWithoutAutomationType = numberOfProcessesWithoutAutomationType;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithEventUser(long numberOfProcessesWithEventUser) {
            this.numberOfProcessesWithEventUser = numberOfProcessesWithEventUser;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithoutEventUser(long numberOfProcessesWithoutEventUser) {
            this.numberOfProcessesWithoutEventUser = numberOfProcessesWithoutEventUser;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithBothStartAndEnd(long numberOfProcessesWithBothStartAndEnd) {
            this.numberOfProcessesWithBothStartAndEnd = numberOfProcessesWithBothStartAndEnd;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithOnlyStart(long numberOfProcessesWithOnlyStart) {
            this.numberOfProcessesWithOnlyStart = numberOfProcessesWithOnlyStart;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithOnlyEnd(long numberOfProcessesWithOnlyEnd) {
            this.numberOfProcessesWithOnlyEnd = numberOfProcessesWithOnlyEnd;
            return this;
        }

        /**
         * Like all setters, this one does not compare the maximum with the minimum; a maximum of 2
         * with a minimum of 9 builds without complaint.
         */
        public MiningProcessStatsBuilder setMaximumNumberOfCaseRows(long maximumNumberOfCaseRows) {
            this.maximumNumberOfCaseRows = maximumNumberOfCaseRows;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfCaseRows(long minimumNumberOfCaseRows) {
            this.minimumNumberOfCaseRows = minimumNumberOfCaseRows;
            return this;
        }

        /**
         * Takes a long, so a computed double mean must be converted by the caller first. For
         * example, a mean of 2.5 becomes 2 with a cast, or 3 with Math.round.
         */
        public MiningProcessStatsBuilder setAverageNumberOfCaseRows(long averageNumberOfCaseRows) {
            this.averageNumberOfCaseRows = averageNumberOfCaseRows;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesUsingRecordEvents(long numberOfProcessesUsingRecordEvents) {
            this.numberOfProcessesUsingRecordEvents = numberOfProcessesUsingRecordEvents;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesNotUsingRecordEvents(long numberOfProcessesNotUsingRecordEvents) {
            this.numberOfProcessesNotUsingRecordEvents = numberOfProcessesNotUsingRecordEvents;
            return this;
        }

        /**
         * The bucket setters take counts already computed elsewhere; they do not classify a
         * process into a range.
         */
        public MiningProcessStatsBuilder setNumberOfProcessesWith1to5CaseAttributes(long numberOfProcessesWith1to5CaseAttributes) {
            this.numberOfProcessesWith1to5CaseAttributes = numberOfProcessesWith1to5CaseAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith6to10CaseAttributes(long numberOfProcessesWith6to10CaseAttributes) {
            this.numberOfProcessesWith6to10CaseAttributes = numberOfProcessesWith6to10CaseAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith11to20CaseAttributes(long numberOfProcessesWith11to20CaseAttributes) {
            this.numberOfProcessesWith11to20CaseAttributes = numberOfProcessesWith11to20CaseAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith21to30CaseAttributes(long numberOfProcessesWith21to30CaseAttributes) {
            this.numberOfProcessesWith21to30CaseAttributes = numberOfProcessesWith21to30CaseAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithMoreThan30CaseAttributes(long numberOfProcessesWithMoreThan30CaseAttributes) {
            this.numberOfProcessesWithMoreThan30CaseAttributes = numberOfProcessesWithMoreThan30CaseAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith1to5EventAttributes(long numberOfProcessesWith1to5EventAttributes) {
            this.numberOfProcessesWith1to5EventAttributes = numberOfProcessesWith1to5EventAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith6to10EventAttributes(long numberOfProcessesWith6to10EventAttributes) {
            this.numberOfProcessesWith6to10EventAttributes = numberOfProcessesWith6to10EventAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith11to20EventAttributes(long numberOfProcessesWith11to20EventAttributes) {
            this.numberOfProcessesWith11to20EventAttributes = numberOfProcessesWith11to20EventAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith21to30EventAttributes(long numberOfProcessesWith21to30EventAttributes) {
            this.numberOfProcessesWith21to30EventAttributes = numberOfProcessesWith21to30EventAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithMoreThan30EventAttributes(long numberOfProcessesWithMoreThan30EventAttributes) {
            this.numberOfProcessesWithMoreThan30EventAttributes = numberOfProcessesWithMoreThan30EventAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfEventRows(long maximumNumberOfEventRows) {
            this.maximumNumberOfEventRows = maximumNumberOfEventRows;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfEventRows(long minimumNumberOfEventRows) {
            this.minimumNumberOfEventRows = minimumNumberOfEventRows;
            return this;
        }

        /**
         * Takes a long like the case row average, so the same caller-side rounding applies.
         */
        public MiningProcessStatsBuilder setAverageNumberOfEventRows(long averageNumberOfEventRows) {
            this.averageNumberOfEventRows = averageNumberOfEventRows;
            return this;
        }

        /**
         * Takes an int. A long value must be cast explicitly, and casting a long above
         * Integer.MAX_VALUE wraps to a different number.
         */
        public MiningProcessStatsBuilder setMaximumNumberOfDistinctActions(int maximumNumberOfDistinctActions) {
            this.maximumNumberOfDistinctActions = maximumNumberOfDistinctActions;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfDistinctActions(int minimumNumberOfDistinctActions) {
            this.minimumNumberOfDistinctActions = minimumNumberOfDistinctActions;
            return this;
        }

        /**
         * Takes a double, so a fractional mean such as 7.4 is kept exactly as passed.
         */
        public MiningProcessStatsBuilder setAverageNumberOfDistinctActions(double averageNumberOfDistinctActions) {
            this.averageNumberOfDistinctActions = averageNumberOfDistinctActions;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfAnalysts(long maximumNumberOfAnalysts) {
            this.maximumNumberOfAnalysts = maximumNumberOfAnalysts;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfAnalysts(long minimumNumberOfAnalysts) {
            this.minimumNumberOfAnalysts = minimumNumberOfAnalysts;
            return this;
        }

        /**
         * The role averages are long, so a mean of 1.75 analysts must be converted before this
         * call, in the same way as the row averages.
         */
        public MiningProcessStatsBuilder setAverageNumberOfAnalysts(long averageNumberOfAnalysts) {
            this.averageNumberOfAnalysts = averageNumberOfAnalysts;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfViewers(long maximumNumberOfViewers) {
            this.maximumNumberOfViewers = maximumNumberOfViewers;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfViewers(long minimumNumberOfViewers) {
            this.minimumNumberOfViewers = minimumNumberOfViewers;
            return this;
        }

        public MiningProcessStatsBuilder setAverageNumberOfViewers(long averageNumberOfViewers) {
            this.averageNumberOfViewers = averageNumberOfViewers;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfDataStewards(long maximumNumberOfDataStewards) {
            this.maximumNumberOfDataStewards = maximumNumberOfDataStewards;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfDataStewards(long minimumNumberOfDataStewards) {
            this.minimumNumberOfDataStewards = minimumNumberOfDataStewards;
            return this;
        }

        public MiningProcessStatsBuilder setAverageNumberOfDataStewards(long averageNumberOfDataStewards) {
            this.averageNumberOfDataStewards = averageNumberOfDataStewards;
            return this;
        }

        public MiningProcessStatsBuilder setGroupsBasedOnDateDifferenceCustomAttributeCount(long groupsBasedOnDateDifferenceCustomAttributeCount) {
            this.groupsBasedOnDateDifferenceCustomAttributeCount = groupsBasedOnDateDifferenceCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumGroupsBasedOnDateDifferenceCustomAttribute(long minimumGroupsBasedOnDateDifferenceCustomAttribute) {
            this.minimumGroupsBasedOnDateDifferenceCustomAttribute = minimumGroupsBasedOnDateDifferenceCustomAttribute;
            return this;
        }

        /**
         * Takes a double, unlike the long minimum and maximum setters of this group.
         */
        public MiningProcessStatsBuilder setAverageGroupsBasedOnDateDifferenceCustomAttribute(double averageGroupsBasedOnDateDifferenceCustomAttribute) {
            this.averageGroupsBasedOnDateDifferenceCustomAttribute = averageGroupsBasedOnDateDifferenceCustomAttribute;
            return this;
        }

        /**
         * The method name ends in the plural "Attributes", matching the field and getter, so a
         * chain written by analogy with the range setter's name will not compile.
         */
        public MiningProcessStatsBuilder setMaximumGroupsBasedOnDateDifferenceCustomAttributes(long maximumGroupsBasedOnDateDifferenceCustomAttributes) {
            this.maximumGroupsBasedOnDateDifferenceCustomAttributes = maximumGroupsBasedOnDateDifferenceCustomAttributes;
            return this;
        }

        public MiningProcessStatsBuilder setGroupsBasedOnRangeCustomAttributeCount(long groupsBasedOnRangeCustomAttributeCount) {
            this.groupsBasedOnRangeCustomAttributeCount = groupsBasedOnRangeCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumGroupsBasedOnRangeCustomAttribute(long minimumGroupsBasedOnRangeCustomAttribute) {
            this.minimumGroupsBasedOnRangeCustomAttribute = minimumGroupsBasedOnRangeCustomAttribute;
            return this;
        }

        public MiningProcessStatsBuilder setAverageGroupsBasedOnRangeCustomAttribute(double averageGroupsBasedOnRangeCustomAttribute) {
            this.averageGroupsBasedOnRangeCustomAttribute = averageGroupsBasedOnRangeCustomAttribute;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumGroupsBasedOnRangeCustomAttribute(long maximumGroupsBasedOnRangeCustomAttribute) {
            this.maximumGroupsBasedOnRangeCustomAttribute = maximumGroupsBasedOnRangeCustomAttribute;
            return this;
        }

        public MiningProcessStatsBuilder setGroupsBasedOnAggregationCustomAttributeCount(long groupsBasedOnAggregationCustomAttributeCount) {
            this.groupsBasedOnAggregationCustomAttributeCount = groupsBasedOnAggregationCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumGroupsBasedOnAggregationCustomAttribute(long minimumGroupsBasedOnAggregationCustomAttribute) {
            this.minimumGroupsBasedOnAggregationCustomAttribute = minimumGroupsBasedOnAggregationCustomAttribute;
            return this;
        }

        public MiningProcessStatsBuilder setAverageGroupsBasedOnAggregationCustomAttribute(double averageGroupsBasedOnAggregationCustomAttribute) {
            this.averageGroupsBasedOnAggregationCustomAttribute = averageGroupsBasedOnAggregationCustomAttribute;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumGroupsBasedOnAggregationCustomAttribute(long maximumGroupsBasedOnAggregationCustomAttribute) {
            this.maximumGroupsBasedOnAggregationCustomAttribute = maximumGroupsBasedOnAggregationCustomAttribute;
            return this;
        }

        /**
         * This process-level count is set independently from the per-kind total, so a value above
         * that total is still accepted.
         */
        public MiningProcessStatsBuilder setProcessesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount(long processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount) {
            this.processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount = processesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setProcessesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount(long processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount) {
            this.processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount = processesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setProcessesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount(long processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount) {
            this.processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount = processesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount;
            return this;
        }

        /**
         * Takes a double average of filters per process.
         */
        public MiningProcessStatsBuilder setAverageNumberOfCaseFilters(double averageNumberOfCaseFilters) {
            this.averageNumberOfCaseFilters = averageNumberOfCaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfCaseFilters(long maximumNumberOfCaseFilters) {
            this.maximumNumberOfCaseFilters = maximumNumberOfCaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfCaseFilters(long minimumNumberOfCaseFilters) {
            this.minimumNumberOfCaseFilters = minimumNumberOfCaseFilters;
            return this;
        }

        /**
         * The zero-filter bucket is set like any other bucket; nothing fills it by default except
         * the initial zero.
         */
        public MiningProcessStatsBuilder setNumberOfProcessesWith0CaseFilters(long numberOfProcessesWith0CaseFilters) {
            this.numberOfProcessesWith0CaseFilters = numberOfProcessesWith0CaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith1to5CaseFilters(long numberOfProcessesWith1to5CaseFilters) {
            this.numberOfProcessesWith1to5CaseFilters = numberOfProcessesWith1to5CaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith6to10CaseFilters(long numberOfProcessesWith6to10CaseFilters) {
            this.numberOfProcessesWith6to10CaseFilters = numberOfProcessesWith6to10CaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith11to20CaseFilters(long numberOfProcessesWith11to20CaseFilters) {
            this.numberOfProcessesWith11to20CaseFilters = numberOfProcessesWith11to20CaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithGreaterThan20CaseFilters(long numberOfProcessesWithGreaterThan20CaseFilters) {
            this.numberOfProcessesWithGreaterThan20CaseFilters = numberOfProcessesWithGreaterThan20CaseFilters;
            return this;
        }

        public MiningProcessStatsBuilder setAverageNumberOfEventFilters(double averageNumberOfEventFilters) {
            this.averageNumberOfEventFilters = averageNumberOfEventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setMaximumNumberOfEventFilters(long maximumNumberOfEventFilters) {
            this.maximumNumberOfEventFilters = maximumNumberOfEventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setMinimumNumberOfEventFilters(long minimumNumberOfEventFilters) {
            this.minimumNumberOfEventFilters = minimumNumberOfEventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith0EventFilters(long numberOfProcessesWith0EventFilters) {
            this.numberOfProcessesWith0EventFilters = numberOfProcessesWith0EventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith1to5EventFilters(long numberOfProcessesWith1to5EventFilters) {
            this.numberOfProcessesWith1to5EventFilters = numberOfProcessesWith1to5EventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith6to10EventFilters(long numberOfProcessesWith6to10EventFilters) {
            this.numberOfProcessesWith6to10EventFilters = numberOfProcessesWith6to10EventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWith11to20EventFilters(long numberOfProcessesWith11to20EventFilters) {
            this.numberOfProcessesWith11to20EventFilters = numberOfProcessesWith11to20EventFilters;
            return this;
        }

        public MiningProcessStatsBuilder setNumberOfProcessesWithGreaterThan20EventFilters(long numberOfProcessesWithGreaterThan20EventFilters) {
            this.numberOfProcessesWithGreaterThan20EventFilters = numberOfProcessesWithGreaterThan20EventFilters;
            return this;
        }

        /**
         * The find-and-replace total has no suffix mismatch: method, parameter and field names all
         * match.
         */
        public MiningProcessStatsBuilder setFindAndReplaceCustomAttributeCount(long findAndReplaceCustomAttributeCount) {
            this.findAndReplaceCustomAttributeCount = findAndReplaceCustomAttributeCount;
            return this;
        }

        /**
         * The find-and-replace setters end in "Count", while the fields and getters do not.
         */
        public MiningProcessStatsBuilder setMinimumFindAndReplaceCustomAttributeCount(long minimumFindAndReplaceCustomAttributeCount) {
            this.minimumFindAndReplaceCustomAttribute = minimumFindAndReplaceCustomAttributeCount;
            return this;
        }

        /**
         * Here the parameter name matches the field rather than the method, unlike the minimum and
         * maximum setters next to it.
         */
        public MiningProcessStatsBuilder setAverageFindAndReplaceCustomAttributeCount(double averageFindAndReplaceCustomAttribute) {
            this.averageFindAndReplaceCustomAttribute = averageFindAndReplaceCustomAttribute;
            return this;
        }

        /**
         * Stores into maximumFindAndReplaceCustomAttribute, which
         * getMaximumFindAndReplaceCustomAttribute returns.
         */
        public MiningProcessStatsBuilder setMaximumFindAndReplaceCustomAttributeCount(long maximumFindAndReplaceCustomAttributeCount) {
            this.maximumFindAndReplaceCustomAttribute = maximumFindAndReplaceCustomAttributeCount;
            return this;
        }

        public MiningProcessStatsBuilder setProcessesWithAtLeastOneFindAndReplaceCustomAttributeCount(long processesWithAtLeastOneFindAndReplaceCustomAttributeCount) {
            this.processesWithAtLeastOneFindAndReplaceCustomAttributeCount = processesWithAtLeastOneFindAndReplaceCustomAttributeCount;
            return this;
        }

        /**
         * The activity, categorical and descriptive setters are independent, and no code requires
         * them to add up to the total set through setFindAndReplaceCustomAttributeCount.
         */
        public MiningProcessStatsBuilder setFindAndReplaceCustomAttributeActivityCount(long findAndReplaceCustomAttributeActivityCount) {
            this.findAndReplaceCustomAttributeActivityCount = findAndReplaceCustomAttributeActivityCount;
            return this;
        }

        public MiningProcessStatsBuilder setFindAndReplaceCustomAttributeCategoricalCount(long findAndReplaceCustomAttributeCategoricalCount) {
            this.findAndReplaceCustomAttributeCategoricalCount = findAndReplaceCustomAttributeCategoricalCount;
            return this;
        }

        public MiningProcessStatsBuilder setFindAndReplaceCustomAttributeDescriptiveCount(long findAndReplaceCustomAttributeDescriptiveCount) {
            this.findAndReplaceCustomAttributeDescriptiveCount = findAndReplaceCustomAttributeDescriptiveCount;
            return this;
        }

        /**
         * Only the used count; pair it with setTotalAdHocEventFilterRecommendationsCount so both
         * sides of any ratio come from the same data.
         */
        public MiningProcessStatsBuilder setUsedAdHocEventFilterRecommendationsCount(long usedAdHocEventFilterRecommendationsCount) {
            this.usedAdHocEventFilterRecommendationsCount = usedAdHocEventFilterRecommendationsCount;
            return this;
        }

        public MiningProcessStatsBuilder setTotalAdHocEventFilterRecommendationsCount(long totalAdHocEventFilterRecommendationsCount) {
            this.totalAdHocEventFilterRecommendationsCount = totalAdHocEventFilterRecommendationsCount;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several snapshots. For example, set the total to 10 and build a, then set it to
         * 12 and build b: a still returns 10 and b returns 12.
         */
        public MiningProcessStats build() {
            return new MiningProcessStats(this);
        }
    }
}

/*
 * Defines the CSV record for periodic mining process metrics. Each constant of the private column
 * enum pairs a header label with a getter on MiningProcessStats. Layout builds the header from the
 * labels, and getStatsAsList builds a row by applying the getters, both walking the constants in
 * declaration order. Because header and row come from the same walk, adding, removing or moving a
 * constant keeps them aligned but shifts every later column in the output. All members are static,
 * and the class cannot be instantiated.
 */
package com.torneno.miningdatasync.metrics;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class MiningProcessMetrics {

    /**
     * Private, so this holder of static metrics helpers is never instantiated.
     */
    private MiningProcessMetrics() {

    }

    /**
     * Each constant is one CSV column. Its label, not its constant name, appears in the header, so
     * renaming a constant leaves the output unchanged while editing a label changes it.
     */
    private enum MiningProcessColumn {
        /**
         * Column values are whatever the stats getters return; a getter with a primitive result is
         * boxed into Object through the Function reference.
         */
        TOTAL_MINING_PROCESSES("Number of processes", MiningProcessStats::getNumberOfProcesses),
        WITH_SCHEDULED_UPDATES("Number of processes with scheduled updates", MiningProcessStats::getNumberOfProcessesWithScheduledUpdates),
        WITHOUT_SCHEDULED_UPDATES("Number of processes without scheduled updates", MiningProcessStats::getNumberOfProcessesWithoutScheduledUpdates),
        WITH_DAILY_UPDATES("Number of processes with daily updates", MiningProcessStats::getNumberOfProcessesWithDailyUpdates),
        WITH_WEEKLY_UPDATES("Number of processes with weekly updates", MiningProcessStats::getNumberOfProcessesWithWeeklyUpdates),
        WITH_MONTHLY_UPDATES("Number of processes with monthly updates", MiningProcessStats::getNumberOfProcessesWithMonthlyUpdates),
        WITH_AUTOMATION_TYPE("Number of processes with automation type", MiningProcessStats::getNumberOfProcessesWithAutomationType),
        WITHOUT_AUTOMATION_TYPE("Number of processes without automation type", MiningProcessStats::getNumberOfProcessesWithoutAutomationType),
        WITH_EVENT_USER("Number of processes with event user", MiningProcessStats::getNumberOfProcessesWithEventUser),
        WITHOUT_EVENT_USER("Number of processes without event user", MiningProcessStats::getNumberOfProcessesWithoutEventUser),
        WITH_START_AND_END("Number of processes with both start and end",
                MiningProcessStats::getNumberOfProcessesWithBothStartAndEnd),
        WITH_ONLY_START("Number of processes with only start", MiningProcessStats::getNumberOfProcessesWithOnlyStart),
        WITH_ONLY_END("Number of processes with only end", MiningProcessStats::getNumberOfProcessesWithOnlyEnd),
        /**
         * Max, min and average triples, here for case rows, keep that order for case rows, event
         * rows, analysts, viewers, data stewards and distinct actions.
         */
        MAX_NUMBER_OF_CASE_ROWS("Maximum number of case rows", MiningProcessStats::getMaximumNumberOfCaseRows),
        MIN_NUMBER_OF_CASE_ROWS("Minimum number of case rows", MiningProcessStats::getMinimumNumberOfCaseRows),
        AVG_NUMBER_OF_CASE_ROWS("Average number of case rows", MiningProcessStats::getAverageNumberOfCaseRows),
        USING_RECORD_EVENTS("Number of processes using record events",
                MiningProcessStats::getNumberOfProcessesUsingRecordEvents),
        NOT_USING_RECORD_EVENTS("Number of processes not using record events",
                MiningProcessStats::getNumberOfProcessesNotUsingRecordEvents),
        /**
         * Case attribute buckets run 1-5, 6-10, 11-20, 21-30 and more than 30 by their labels, so
         * a process with no case attributes fits none of these labels.
         */
        NUMBER_OF_PROCESSES_WITH_1_TO_5_CASE_ATTRIBUTES("Number of processes with 1 to 5 case attributes",
                MiningProcessStats::getNumberOfProcessesWith1to5CaseAttributes),
        NUMBER_OF_PROCESSES_WITH_6_TO_10_CASE_ATTRIBUTES("Number of processes with 6 to 10 case attributes",
                MiningProcessStats::getNumberOfProcessesWith6to10CaseAttributes),
        NUMBER_OF_PROCESSES_WITH_11_TO_20_CASE_ATTRIBUTES("Number of processes with 11 to 20 case attributes",
                MiningProcessStats::getNumberOfProcessesWith11to20CaseAttributes),
        NUMBER_OF_PROCESSES_WITH_21_TO_30_CASE_ATTRIBUTES("Number of processes with 21 to 30 case attributes",
                MiningProcessStats::getNumberOfProcessesWith21to30CaseAttributes),
        NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_CASE_ATTRIBUTES("Number of processes with more than 30 case attributes",
                MiningProcessStats::getNumberOfProcessesWithMoreThan30CaseAttributes),
        /**
         * Event attribute buckets use the same five ranges as the case attribute ones.
         */
        NUMBER_OF_PROCESSES_WITH_1_TO_5_EVENT_ATTRIBUTES("Number of processes with 1 to 5 event attributes",
                MiningProcessStats::getNumberOfProcessesWith1to5EventAttributes),
        NUMBER_OF_PROCESSES_WITH_6_TO_10_EVENT_ATTRIBUTES("Number of processes with 6 to 10 event attributes",
                MiningProcessStats::getNumberOfProcessesWith6to10EventAttributes),
        NUMBER_OF_PROCESSES_WITH_11_TO_20_EVENT_ATTRIBUTES("Number of processes with 11 to 20 event attributes",
                MiningProcessStats::getNumberOfProcessesWith11to20EventAttributes),
        NUMBER_OF_PROCESSES_WITH_21_TO_30_EVENT_ATTRIBUTES("Number of processes with 21 to 30 event attributes",
                MiningProcessStats::getNumberOfProcessesWith21to30EventAttributes),
        NUMBER_OF_PROCESSES_WITH_MORE_THAN_30_EVENT_ATTRIBUTES("Number of processes with more than 30 event attributes",
                MiningProcessStats::getNumberOfProcessesWithMoreThan30EventAttributes),
        MAX_NUMBER_OF_EVENT_ROWS("Maximum number of event rows", MiningProcessStats::getMaximumNumberOfEventRows),
        MIN_NUMBER_OF_EVENT_ROWS("Minimum number of event rows", MiningProcessStats::getMinimumNumberOfEventRows),
        AVG_NUMBER_OF_EVENT_ROWS("Average number of event rows", MiningProcessStats::getAverageNumberOfEventRows),
        /**
         * Role columns report the per-process spread of analysts, viewers and data stewards as
         * separate triples.
         */
        MAX_NUMBER_OF_ANALYSTS("Maximum number of analysts for a process", MiningProcessStats::getMaximumNumberOfAnalysts),
        MIN_NUMBER_OF_ANALYSTS("Minimum number of analysts for a process", MiningProcessStats::getMinimumNumberOfAnalysts),
        AVG_NUMBER_OF_ANALYSTS("Average number of analysts for a process", MiningProcessStats::getAverageNumberOfAnalysts),
        MAX_NUMBER_OF_VIEWERS("Maximum number of viewers for a process", MiningProcessStats::getMaximumNumberOfViewers),
        MIN_NUMBER_OF_VIEWERS("Minimum number of viewers for a process", MiningProcessStats::getMinimumNumberOfViewers),
        AVG_NUMBER_OF_VIEWERS("Average number of viewers for a process", MiningProcessStats::getAverageNumberOfViewers),
        MAX_NUMBER_OF_DATA_STEWARDS("Maximum number of data stewards for a process", MiningProcessStats::getMaximumNumberOfDataStewards),
        MIN_NUMBER_OF_DATA_STEWARDS("Minimum number of data stewards for a process", MiningProcessStats::getMinimumNumberOfDataStewards),
        AVG_NUMBER_OF_DATA_STEWARDS("Average number of data stewards for a process", MiningProcessStats::getAverageNumberOfDataStewards),
        /**
         * Each custom attribute kind (date difference, range, aggregation) gets a total, then a
         * minimum, average and maximum per process. The order inside these groups differs from the
         * max-min-avg triples above.
         */
        COUNT_TOTAL_GROUP_BY_DATE_DIFF_CUSTOM_ATTRIBUTES("Total number of Group by Date Diff custom attributes in all processes",
                MiningProcessStats::getGroupsBasedOnDateDifferenceCustomAttributeCount),
        MINIMUM_GROUP_BY_DATE_DIFF_CUSTOM_ATTRIBUTES("Minimum number of Group by Date Diff custom attributes for a process",
                MiningProcessStats::getMinimumGroupsBasedOnDateDifferenceCustomAttribute),
        AVERAGE_GROUP_BY_DATE_DIFF_CUSTOM_ATTRIBUTES("Average number of Group by Date Diff custom attributes for a process",
                MiningProcessStats::getAverageGroupsBasedOnDateDifferenceCustomAttribute),
        MAXIMUM_GROUP_BY_DATE_DIFF_CUSTOM_ATTRIBUTES("Maximum number of Group by Date Diff custom attributes for a process",
                MiningProcessStats::getMaximumGroupsBasedOnDateDifferenceCustomAttributes),
        COUNT_TOTAL_GROUP_BY_RANGE_CUSTOM_ATTRIBUTES("Total number of Groups Based on Range custom attributes in a process",
                MiningProcessStats::getGroupsBasedOnRangeCustomAttributeCount),
        MINIMUM_GROUP_BY_RANGE_CUSTOM_ATTRIBUTES("Minimum number of Groups Based on Range custom attributes in a process",
                MiningProcessStats::getMinimumGroupsBasedOnRangeCustomAttribute),
        AVERAGE_GROUP_BY_RANGE_CUSTOM_ATTRIBUTES("Average number of Groups Based on Range custom attributes in a process",
                MiningProcessStats::getAverageGroupsBasedOnRangeCustomAttribute),
        MAXIMUM_GROUP_BY_RANGE_CUSTOM_ATTRIBUTES("Maximum number of Groups Based on Range custom attributes in a process",
                MiningProcessStats::getMaximumGroupsBasedOnRangeCustomAttribute),
        COUNT_TOTAL_GROUP_BY_AGGREGATION_CUSTOM_ATTRIBUTES("Total number of Groups Based on Aggregation custom attributes in a process",
                MiningProcessStats::getGroupsBasedOnAggregationCustomAttributeCount),
        MINIMUM_GROUP_BY_Aggregation_CUSTOM_ATTRIBUTES("Minimum number of Groups Based on Aggregation custom attributes in a process",
                MiningProcessStats::getMinimumGroupsBasedOnAggregationCustomAttribute),
        AVERAGE_GROUP_BY_AGGREGATION_CUSTOM_ATTRIBUTES("Average number of Groups Based on Aggregation custom attributes in a process",
                MiningProcessStats::getAverageGroupsBasedOnAggregationCustomAttribute),
        MAXIMUM_GROUP_BY_AGGREGATION_CUSTOM_ATTRIBUTES("Maximum number of Groups Based on Aggregation custom attributes in a process",
                MiningProcessStats::getMaximumGroupsBasedOnAggregationCustomAttribute),
        /**
         * These three count processes with at least one attribute of each kind. By the labels, one
         * process with three range attributes adds 3 to the range total but only 1 here.
         */
        TOTAL_PROCESSES_WITH_ONE_GROUP_BY_DATE_DIFF_CUSTOM_ATTRIBUTE("Total number of processes with at least 1 Groups Based on Date Difference custom attribute",
                MiningProcessStats::getProcessesWithAtLeastOneGroupsBasedOnDateDifferenceCustomAttributeCount),
        TOTAL_PROCESSES_WITH_ONE_GROUP_BY_RANGE_CUSTOM_ATTRIBUTE("Total number of processes with at least 1 Groups Based on Range custom attribute",
                MiningProcessStats::getProcessesWithAtLeastOneGroupsBasedOnRangeCustomAttributeCount),
        TOTAL_PROCESSES_WITH_ONE_GROUP_BY_AGGREGATION_CUSTOM_ATTRIBUTE("Total number of processes with at least 1 Groups Based on Aggregation custom attribute",
                MiningProcessStats::getProcessesWithAtLeastOneGroupsBasedOnAggregationCustomAttributeCount),
        MAX_NUMBER_OF_DISTINCT_ACTIONS("Max number of unique activities in a process (all cases)",
                MiningProcessStats::getMaximumNumberOfDistinctActions),
        MIN_NUMBER_OF_DISTINCT_ACTIONS("Min number of unique activities in a process (all cases)",
                MiningProcessStats::getMinimumNumberOfDistinctActions),
        AVG_NUMBER_OF_DISTINCT_ACTIONS("Average number of unique activities in a process (all cases)",
                MiningProcessStats::getAverageNumberOfDistinctActions),
        /**
         * Case filter statistics list average before maximum and minimum, unlike the row and role
         * triples, and the CSV columns follow exactly this order.
         */
        AVG_NUMBER_OF_CASE_FILTERS("Average number of case filters in a process",
                MiningProcessStats::getAverageNumberOfCaseFilters),
        MAX_NUMBER_OF_CASE_FILTERS("Maximum number of case filters in a process",
                MiningProcessStats::getMaximumNumberOfCaseFilters),
        MIN_NUMBER_OF_CASE_FILTERS("Minimum number of case filters in a process",
                MiningProcessStats::getMinimumNumberOfCaseFilters),
        /**
         * Filter buckets, unlike the attribute ones, include a zero bucket and top out at greater
         * than 20. By label, a process with 12 case filters counts under 11-20.
         */
        NUMBER_OF_PROCESSES_WITH_0_CASE_FILTERS("Number of processes with 0 case filters",
                MiningProcessStats::getNumberOfProcessesWith0CaseFilters),
        NUMBER_OF_PROCESSES_WITH_1_TO_5_CASE_FILTERS("Number of processes with 1-5 case filters",
                MiningProcessStats::getNumberOfProcessesWith1to5CaseFilters),
        NUMBER_OF_PROCESSES_WITH_6_TO_10_CASE_FILTERS("Number of processes with 6-10 case filters",
                MiningProcessStats::getNumberOfProcessesWith6to10CaseFilters),
        NUMBER_OF_PROCESSES_WITH_11_TO_20_CASE_FILTERS("Number of processes with 11-20 case filters",
                MiningProcessStats::getNumberOfProcessesWith11to20CaseFilters),
        NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_CASE_FILTERS("Number of processes with greater than 20 case filters",
                MiningProcessStats::getNumberOfProcessesWithGreaterThan20CaseFilters),
        /**
         * Event filters repeat the case filter layout: average, maximum and minimum, then the same
         * five buckets.
         */
        AVG_NUMBER_OF_EVENT_FILTERS("Average number of event filters in a process",
                MiningProcessStats::getAverageNumberOfEventFilters),
        MAX_NUMBER_OF_EVENT_FILTERS("Maximum number of event filters in a process",
                MiningProcessStats::getMaximumNumberOfEventFilters),
        MIN_NUMBER_OF_EVENT_FILTERS("Minimum number of event filters in a process",
                MiningProcessStats::getMinimumNumberOfEventFilters),
        NUMBER_OF_PROCESSES_WITH_0_EVENT_FILTERS("Number of processes with 0 event filters",
                MiningProcessStats::getNumberOfProcessesWith0EventFilters),
        NUMBER_OF_PROCESSES_WITH_1_TO_5_EVENT_FILTERS("Number of processes with 1-5 event filters",
                MiningProcessStats::getNumberOfProcessesWith1to5EventFilters),
        NUMBER_OF_PROCESSES_WITH_6_TO_10_EVENT_FILTERS("Number of processes with 6-10 event filters",
                MiningProcessStats::getNumberOfProcessesWith6to10EventFilters),
        NUMBER_OF_PROCESSES_WITH_11_TO_20_EVENT_FILTERS("Number of processes with 11-20 event filters",
                MiningProcessStats::getNumberOfProcessesWith11to20EventFilters),
        NUMBER_OF_PROCESSES_WITH_GREATER_THAN_20_EVENT_FILTERS("Number of processes with greater than 20 event filters",
                MiningProcessStats::getNumberOfProcessesWithGreaterThan20EventFilters),
        /**
         * Find and Replace custom attributes follow the total, minimum, average, maximum pattern
         * of the other custom attribute kinds.
         */
        COUNT_TOTAL_FIND_AND_REPLACE_CUSTOM_ATTRIBUTES("Total number of Find and Replace custom attributes",
                MiningProcessStats::getFindAndReplaceCustomAttributeCount),
        MINIMUM_FIND_AND_REPLACE_CUSTOM_ATTRIBUTES("Minimum number of Find and Replace custom attributes in a process",
                MiningProcessStats::getMinimumFindAndReplaceCustomAttribute),
        AVERAGE_FIND_AND_REPLACE_CUSTOM_ATTRIBUTES("Average number of Find and Replace custom attributes in a process",
                MiningProcessStats::getAverageFindAndReplaceCustomAttribute),
        MAXIMUM_FIND_AND_REPLACE_CUSTOM_ATTRIBUTES("Maximum number of Find and Replace custom attributes in a process",
                MiningProcessStats::getMaximumFindAndReplaceCustomAttribute),
        TOTAL_PROCESSES_WITH_ONE_FIND_AND_REPLACE_CUSTOM_ATTRIBUTE("Total number of processes with at least 1 Find and Replace custom attribute",
                MiningProcessStats::getProcessesWithAtLeastOneFindAndReplaceCustomAttributeCount),
        /**
         * These three split Find and Replace attributes by the attribute type each is mapped to.
         */
        TOTAL_FIND_AND_REPLACE_CUSTOM_ATTRIBUTE_ACTIVITY_COUNT("Total number of Find and Replace custom attributes mapped to the activity attribute type",
                MiningProcessStats::getFindAndReplaceCustomAttributeActivityCount),
        TOTAL_FIND_AND_REPLACE_CUSTOM_ATTRIBUTE_CATEGORICAL_COUNT("Total number of Find and Replace custom attributes mapped to the categorical attribute type",
                MiningProcessStats::getFindAndReplaceCustomAttributeCategoricalCount),
        TOTAL_FIND_AND_REPLACE_CUSTOM_ATTRIBUTE_DESCRIPTIVE_COUNT("Total number of Find and Replace custom attributes mapped to the descriptive attribute type",
                MiningProcessStats::getFindAndReplaceCustomAttributeDescriptiveCount),
        /**
         * The final pair reports ad hoc event filter recommendations used and made, with the used
         * count first in the row.
         */
        USED_AD_HOC_EVENT_FILTER_RECOMMENDATIONS_COUNT("Number of ad hoc event filter recommendations that are being used count",
                MiningProcessStats::getUsedAdHocEventFilterRecommendationsCount),
        /**
         * The semicolon ends the constant list. A new column goes before it and reaches both the
         * header and the row through values(), with no other edits.
         */
        TOTAL_AD_HOC_EVENT_FILTER_RECOMMENDATIONS_COUNT("Number of ad hoc event filter recommendations that have been made",
                MiningProcessStats::getTotalAdHocEventFilterRecommendationsCount);

        /**
         * Header text for this column, returned unchanged by getColumnName.
         */
        private final String label;
        /**
         * Getter applied to the stats snapshot. It is typed to Object so counts and averages of
         * any type fit in one list.
         */
        private final Function<MiningProcessStats, Object> dataRetriever;

        /**
         * Every constant must supply both a label and a getter; no constant carries other state.
         */
        MiningProcessColumn(String label, Function<MiningProcessStats, Object> dataRetriever) {
            this.label = label;
            this.dataRetriever = dataRetriever;
        }

        /**
         * Because the enum is private to MiningProcessMetrics, only Layout's header builder calls
         * this.
         */
        public String getColumnName() {
            return label;
        }

        /**
         * A null stats argument throws NullPointerException here, because the unbound getter
         * reference is invoked on it.
         */
        Object getDataForColumn(MiningProcessStats stats) {
            return dataRetriever.apply(stats);
        }
    }

    /**
     * Log4j layout for the metrics logger. It passes the generated header and a numeric timestamp
     * format to CsvLayout.
     */
    public static class Layout extends CsvLayout {
        public Layout() {
            super(generateColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }

        /**
         * Builds the header as Timestamp followed by every column label in declaration order. A
         * fresh list is built each time a Layout is constructed.
         */
        private static List<String> generateColumnNames() {
            List<String> columns = Lists.newArrayList();
            // The row from getStatsAsList carries no timestamp value, so this leading column goes
            // with the timestamp format handed to CsvLayout, not with any enum constant.
            columns.add("Timestamp");
            for (MiningProcessColumn column : MiningProcessColumn.values()) {
                columns.add(column.getColumnName());
            }
            return columns;
        }
    }

    /**
     * Turns one stats snapshot into a row that lines up with the header after Timestamp: element i
     * holds the value of the i-th constant. Each call returns a new list.
     */
    static List<Object> getStatsAsList(MiningProcessStats stats) {
        List<Object> dataList = new ArrayList<>();
        // values() returns a fresh array in declaration order on each call, the same order
        // generateColumnNames uses.
        for (MiningProcessColumn column : MiningProcessColumn.values()) {
            dataList.add(column.getDataForColumn(stats));
        }
        return dataList;
    }
}

/*
 * Builds, persists and uploads mining processes. A process has an event provider and, when case
 * fields are selected, a case provider; each points at a record type and holds selected fields,
 * analyst custom fields and optional filters. Create and update calls write providers and
 * dependencies through the process service with status in progress, then the schedule manager
 * loads the event log. During a load, createOrUpdateMiningEventLog rebuilds data providers from
 * the stored providers, validates fields, names, semantics and filters, saves per-field alerts and
 * uploads through the API helper. When the upload or an async job finishes, the resume path stores
 * names, semantics and log statistics, marks the process successful and runs post-actions.
 */
package com.torneno.miningdatasync.service;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordFieldData;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.datafabricdependency.entities.DataFabricDependencyEntity;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity;
import com.torneno.dataset.entities.DatasetEntity;
import com.torneno.dataset.entities.DatasetFieldEntity;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobObserver;
import com.torneno.miningdatasync.asyncjobs.AsyncMiningJobPollingInfo;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderProductMetrics;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningProcessProviderFiltersCfg;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.data.ProcessMiningDataLogger;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.miningdatasync.function.ValidateAnalystCustomFields;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.torneno.miningdatasync.schedule.MiningScheduleManager;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.miningdatasync.semantics.SemanticsUtils;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningLoadJobServiceImpl implements MiningLoadJobService, MiningLoadJobSynchronousService, AsyncMiningJobObserver {

    private static final Logger LOG = LoggerFactory.getLogger(MiningLoadJobServiceImpl.class);

    /**
     * Selected field names that begin with this prefix make validateFieldNames throw a
     * reserved-name error at once, before duplicates are collected; the check uses startsWith on
     * the name as given, so it is case-sensitive.
     */
    private static final String RESERVED_FIELDNAME_PREFIX = "com.torneno::";

    /**
     * Product metric keys fed by logProductMetricsForMiningDataProviders; each is recorded only
     * when its count is positive, so a load with no remapping and no null filtering records none
     * of them.
     */
    private static final String METRIC_PROCESS_FAILED_WITH_ACTION_UNIQUENESS_COUNT = "processhq.processInsights.dataQuality.uniqueness.processFailedWithActivityUniqueness";
    private static final String METRIC_NUMBER_OF_REMAPPED_FIELDS_FOR_UNIQUENESS_COUNT = "processhq.processInsights.dataQuality.uniqueness.remapped";
    private static final String METRIC_NUMBER_OF_REMAPPED_DESCRIPTIVE_FIELDS_FOR_UNIQUENESS_COUNT = "processhq.processInsights.dataQuality.uniqueness.remapped.categoricalAttribute";
    private static final String METRIC_NUMBER_OF_REMAPPED_EVENT_USER_FIELDS_FOR_UNIQUENESS_COUNT = "processhq.processInsights.dataQuality.uniqueness.remapped.eventUser";
    private static final String METRIC_NUMBER_OF_NULL_VALUE_ROWS_FILTERED = "processhq.processInsights.dataQuality.nullFiltering.numberOfNullValuesFiltered";

    /**
     * Collaborators are injected once through the constructor and never reassigned; no per-call
     * state lives in fields, so each method works only on its arguments and on what the services
     * return.
     */
    private final MiningLoadJobApiHelper miningLoadJobApiHelper;
    private final MiningDataProviderRegistry miningDataProviderRegistry;
    private final MiningProcessService miningProcessService;
    private final ProcessMiningDataLogger processMiningDataLogger;
    private final MiningScheduleManager miningScheduleManager;
    private final SecurityContextProvider securityContextProvider;
    private final FeatureToggleClient featureToggleClient;

    private final MiningJobCompleteRegistry miningJobCompleteRegistry;
    private final RecordFieldDataSupplier recordFieldDataSupplier;
    private final MiningDataDependencyCalculator miningDataDependencyCalculator;
    private final SemanticsUtils semanticsUtils;
    private final PortableLiteralStorageTypeFactory literalStorageTypeFactory;
    private final MiningProcessFiltersDeserializer miningProcessFiltersDeserializer;
    private final ValidateMiningProcessFilters validateMiningProcessFilters;
    private final PhqActionObserverSubject phqActionObserverSubject;
    private final MiningProcessAdHocEventsUpdater miningProcessAdHocEventsUpdater;

    /**
     * MiningLoadJobServiceImpl for Application that interacts with Mining in order to create and update the mining process
     *
     * @param miningLoadJobApiHelper         helper for interacting with the mining data provider for uploading event logs
     * @param miningDataProviderRegistry    client for fetching data from dataset types
     * @param miningProcessService         client for persisting data
     * @param processMiningDataLogger       util for creating debug logs
     * @param miningScheduleManager        manager for determining job details associated with a mining process
     * @param securityContextProvider   provides the current user id
     * @param featureToggleClient       used for feature toggling
     */
    public MiningLoadJobServiceImpl(MiningLoadJobApiHelper miningLoadJobApiHelper,
            MiningDataProviderRegistry miningDataProviderRegistry,
            MiningProcessService miningProcessService, ProcessMiningDataLogger processMiningDataLogger,
            MiningScheduleManager miningScheduleManager, SecurityContextProvider securityContextProvider,
            FeatureToggleClient featureToggleClient, MiningJobCompleteRegistry miningJobCompleteRegistry,
            RecordFieldDataSupplier recordFieldDataSupplier, MiningDataDependencyCalculator miningDataDependencyCalculator,
            SemanticsUtils semanticsUtils, PortableLiteralStorageTypeFactory literalStorageTypeFactory,
            MiningProcessFiltersDeserializer miningProcessFiltersDeserializer,
            ValidateMiningProcessFilters validateMiningProcessFilters, PhqActionObserverSubject phqActionObserverSubject,
            MiningProcessAdHocEventsUpdater miningProcessAdHocEventsUpdater
    ) {
        // Stores the sixteen collaborators as given; none is checked for null here, so a missing
        // one fails only when a method first uses it.
        this.miningLoadJobApiHelper = miningLoadJobApiHelper;
        this.miningDataProviderRegistry = miningDataProviderRegistry;
        this.miningProcessService = miningProcessService;
        this.processMiningDataLogger = processMiningDataLogger;
        this.miningScheduleManager = miningScheduleManager;
        this.securityContextProvider = securityContextProvider;
        this.featureToggleClient = featureToggleClient;
        this.miningJobCompleteRegistry = miningJobCompleteRegistry;
        this.recordFieldDataSupplier = recordFieldDataSupplier;
        this.miningDataDependencyCalculator = miningDataDependencyCalculator;
        this.semanticsUtils = semanticsUtils;
        this.literalStorageTypeFactory = literalStorageTypeFactory;
        this.miningProcessFiltersDeserializer = miningProcessFiltersDeserializer;
        this.validateMiningProcessFilters = validateMiningProcessFilters;
        this.phqActionObserverSubject = phqActionObserverSubject;
        this.miningProcessAdHocEventsUpdater = miningProcessAdHocEventsUpdater;
    }

    /**
     * Persists a new process and returns the id produced by the process service; nothing is
     * uploaded here, which is left to startInitialMiningLoadJob.
     */
    public Long createMiningProcess(
            String businessProcessName, String businessProcessDescription,
            String eventLogFactoryUuid, String eventLogDataSourceUuid,
            String caseAttributesFactoryUuid, String caseAttributesDataSourceUuid,
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
            String caseFilters, String eventFilters,
            List<AnalystCustomFieldDto> analystCustomFieldDtos,
            ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
            MiningSyncSchedule miningSyncSchedule,
            ImmutableDictionary fieldPathToDescriptionOverrideDictionary)
            throws AppianException, MiningDataProviderException {

        return populateMiningProcessTablesForCreate(
                businessProcessName, businessProcessDescription,
                eventLogFactoryUuid, eventLogDataSourceUuid,
                caseAttributesFactoryUuid, caseAttributesDataSourceUuid,
                dataSourceUuidToSelectedFields,
                caseFilters, eventFilters,
                analystCustomFieldDtos, fieldPathToFieldNameOverrideDictionary,
                miningSyncSchedule, fieldPathToDescriptionOverrideDictionary);
    }

    /**
     * Runs the first load before setting up recurring uploads, so if the load throws, no schedule
     * is created; any exception from either step is wrapped in a ProcessSyncException with the
     * generic create-failure code.
     */
    public void startInitialMiningLoadJob(Long miningProcessId, MiningSyncSchedule miningSyncSchedule, String customFieldRequestSerialized) {
        try {
            // Upload data to mining
            miningScheduleManager.loadEventLogIntoMining(miningProcessId, customFieldRequestSerialized);
            // Schedule subsequent uploads
            miningScheduleManager.scheduleRecurringUpload(miningProcessId, miningSyncSchedule);
        } catch (Exception e) {
            throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE);
        }
    }

    /**
     * The provider and field changes are written first with status in progress, then a load runs
     * with no custom field request. Errors from the persistence step propagate as thrown, while a
     * load failure is wrapped with the generic update-failure code, so the stored changes remain
     * even when the upload fails.
     */
    public void updateMiningProcessAndStartMiningLoadJob(Long miningProcessId,
                                                         String businessProcessName,
                                                         String eventLogFactoryUuid,
                                                         String eventLogDataSourceUuid,
                                                         String caseAttributesFactoryUuid,
                                                         String caseAttributesDataSourceUuid,
                                                         Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
                                                         String caseFilters,
                                                         String eventFilters,
                                                         List<AnalystCustomFieldDto> analystCustomFields,
                                                         ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
                                                         boolean isForAnalystEnhanceMode,
                                                         ImmutableDictionary fieldPathToDescriptionOverrideDictionary) throws AppianException, MiningDataProviderException {

        // A null id is rejected before any read or write takes place.
        if (miningProcessId == null) {
            throw new IllegalStateException("Unable to update MiningProcess object with null id");
        }

        populateMiningProcessTablesForUpdate(
                miningProcessId,
                businessProcessName,
                eventLogFactoryUuid,
                eventLogDataSourceUuid,
                caseAttributesFactoryUuid,
                caseAttributesDataSourceUuid,
                dataSourceUuidToSelectedFields,
                caseFilters,
                eventFilters,
                analystCustomFields,
                fieldPathToFieldNameOverrideDictionary,
                isForAnalystEnhanceMode,
                fieldPathToDescriptionOverrideDictionary
        );
        try {
            // Upload data to mining
            miningScheduleManager.loadEventLogIntoMining(miningProcessId, null);
        } catch (Exception e) {
            throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE);
        }
    }


    /**
     * A null id returns without doing anything. The process is fetched before loading so that, on
     * failure, the catch block has an entity to mark failed; if getById itself throws,
     * miningProcess is still null and nothing is marked.
     */
    public void startMiningLoadJob(Long miningProcessId) throws AppianException {
        MiningProcess miningProcess = null;
        try {
            if (miningProcessId == null) {
                return;
            }
            miningProcess = miningProcessService.getById(miningProcessId);
            miningScheduleManager.loadEventLogIntoMining(miningProcessId, null);
            // After the load call returns, the status is moved to in progress and saved unless it
            // already is, which skips a redundant write for processes created or updated with that
            // status.
            if (MiningSyncStatus.SYNC_IN_PROGRESS != miningProcess.getSyncStatus()) {
                updateSyncStatus(miningProcess);
            }

        } catch (Exception exceptionDuringStartMiningLoadJob) {
            // Marking failed is best effort: a failure there is only logged, and the original
            // exception is rethrown so callers see the cause of the load failure rather than the
            // status-update error.
            try {
                setStatusToFailedIfNotNull(miningProcess);
            } catch (Exception exceptionWhileTryingToSetStatusToFailed) {
                LOG.error("Encountered exception when attempting to set status to failed while starting MiningLoadJob for MiningProcess with id {}",
                        miningProcessId, exceptionWhileTryingToSetStatusToFailed);
            }
            throw exceptionDuringStartMiningLoadJob;
        }
    }

    /**
     * Upload path for a process with no mining log yet; delegates with the update flag false so
     * the helper's create call is used.
     */
    @Override
    public UploadApiResult createMiningEventLog(MiningProcess miningProcess, Map<ProcessInsightsLoggerHeaders, Object> metricsMap) throws MiningDataProviderException, AppianException, MiningProcessNotFoundException {
        return createOrUpdateMiningEventLog(miningProcess, false, metricsMap);
    }

    /**
     * Same pipeline as creation, but a real log id is required and the data goes to the helper's
     * update call for that log.
     */
    @Override
    public UploadApiResult updateMiningEventLog(MiningProcess miningProcess, Map<ProcessInsightsLoggerHeaders, Object> metricsMap) throws MiningDataProviderException, AppianException, MiningProcessNotFoundException {
        return createOrUpdateMiningEventLog(miningProcess, true, metricsMap);
    }

    /**
     * Only replaces the recurring schedule; nothing is loaded. Failures are wrapped with the
     * generic update-failure code.
     */
    @Override
    public void updateRecurringUploadSchedule(Long miningProcessId, MiningSyncSchedule syncSchedule) {
        try {
            // Schedule a subsequent upload
            miningScheduleManager.scheduleRecurringUpload(miningProcessId, syncSchedule);
        } catch (Exception e) {
            throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_GENERIC_UPDATE_FAILURE);
        }
    }


    /**
     * Providers are rebuilt from the stored process on every call, so edits saved since the last
     * load are picked up. The event check comes first and reports a provider problem, while a
     * missing case provider is reported as a missing required semantic.
     */
    private UploadApiResult createOrUpdateMiningEventLog(MiningProcess miningProcess, boolean shouldUpdateExistingLog, Map<ProcessInsightsLoggerHeaders, Object> metricMap) throws MiningDataProviderException, AppianException, MiningProcessNotFoundException {
        ProviderInfo providerInfo = computeProviderInfo(miningProcess);

        if (providerInfo.eventMiningProcessProvider == null) {
            throw new MiningDataProviderException("Cannot get MiningDataProvider for id: {" + miningProcess.getId() + "} if Case or Event MiningProcessProviders are null");
        }
        // A process created without case fields has no case provider, so it lacks the required
        // case semantic (CASE_ID).
        if (providerInfo.caseMiningProcessProvider == null) {
            throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_REQUIRED_SEMANTIC);
        }

        // The finally block records data-quality metrics whether the upload succeeds or throws;
        // metric failures are swallowed inside the logging method, so they cannot replace the
        // upload's own exception.
        try {
            return callCreateOrUpdate(miningProcess, providerInfo, shouldUpdateExistingLog, metricMap);
        } finally {
            logProductMetricsForMiningDataProviders(providerInfo.caseMiningDataProvider, providerInfo.eventMiningDataProvider);
        }

    }

    /**
     * Sums counters from both providers; the event-user and action counters come only from the
     * event side. Example: case reports 2 categorical fields over the uniqueness limit and event
     * reports 1 categorical and 3 event-user fields, giving descriptive=3, event-user=3 and total
     * remapped=6, each recorded once. Null-filtered rows add the same way, so 10 case rows plus 0
     * event rows records 10.
     */
    private void logProductMetricsForMiningDataProviders(MiningDataProvider caseMiningDataProvider, MiningDataProvider eventMiningDataProvider) {
        try {
            MiningDataProviderProductMetrics caseAttributesMetrics = caseMiningDataProvider.getProductMetrics();
            MiningDataProviderProductMetrics eventLogMetrics = eventMiningDataProvider.getProductMetrics();

            // Record process-level failure metric
            if (eventLogMetrics.actionFieldExceededUniqueValuesLimit()) {
                // The action field exceeding its distinct-value limit counts as one failed
                // process, whatever number of values was seen.
                ProductMetricsAggregatedDataCollector.recordData(METRIC_PROCESS_FAILED_WITH_ACTION_UNIQUENESS_COUNT, 1L);
            }

            // Calculate and record field-level remapping metrics
            long categoricalFieldsExceedingUniquenessLimit = caseAttributesMetrics.numberOfCategoricalAttributeFieldsExceedingUniquenessLimit()
                    + eventLogMetrics.numberOfCategoricalAttributeFieldsExceedingUniquenessLimit();
            long eventUserFieldsExceedingUniquenessLimit = eventLogMetrics.numberOfEventUserFieldsExceedingUniquenessLimit();
            long totalFieldsExceedingUniquenessLimit = categoricalFieldsExceedingUniquenessLimit + eventUserFieldsExceedingUniquenessLimit;
            
            if (categoricalFieldsExceedingUniquenessLimit > 0) {
                ProductMetricsAggregatedDataCollector.recordData(METRIC_NUMBER_OF_REMAPPED_DESCRIPTIVE_FIELDS_FOR_UNIQUENESS_COUNT, categoricalFieldsExceedingUniquenessLimit);
            }
            if (eventUserFieldsExceedingUniquenessLimit > 0) {
                ProductMetricsAggregatedDataCollector.recordData(METRIC_NUMBER_OF_REMAPPED_EVENT_USER_FIELDS_FOR_UNIQUENESS_COUNT, eventUserFieldsExceedingUniquenessLimit);
            }
            if (totalFieldsExceedingUniquenessLimit > 0) {
                ProductMetricsAggregatedDataCollector.recordData(METRIC_NUMBER_OF_REMAPPED_FIELDS_FOR_UNIQUENESS_COUNT, totalFieldsExceedingUniquenessLimit);
            }

            long numberOfRowsExcludedByNullValueFilter = caseAttributesMetrics.numberOfRowsExcludedByNullValueFilter() + eventLogMetrics.numberOfRowsExcludedByNullValueFilter();
            if (numberOfRowsExcludedByNullValueFilter > 0) {
                ProductMetricsAggregatedDataCollector.recordData(METRIC_NUMBER_OF_NULL_VALUE_ROWS_FILTERED, numberOfRowsExcludedByNullValueFilter);
            }
            
        } catch (Exception e) {
            // Any error, including a null provider, is logged and dropped, so metric recording
            // never changes the outcome of the load.
            LOG.error("Failed to record metrics: {}", e.getMessage(), e);
        }
    }

    /**
     * Fixed order: structural checks on field infos, names, semantics and filters throw
     * ProcessSyncException before validateSelectedFields runs its uniqueness queries. Alerts and
     * the distinct action count are saved before upload, so they stay stored even if the upload
     * then fails. Both providers must be non-null, which the caller checks.
     */
    private UploadApiResult callCreateOrUpdate(MiningProcess miningProcess, ProviderInfo providerInfo, boolean shouldUpdateExistingLog, Map<ProcessInsightsLoggerHeaders, Object> metricsMap) throws AppianException {
        MiningDataProvider eventMiningDataProvider = providerInfo.eventMiningDataProvider();
        MiningDataProvider caseMiningDataProvider = providerInfo.caseMiningDataProvider();
        MiningProcessProvider eventMiningProcessProvider = providerInfo.eventMiningProcessProvider();
        MiningProcessProvider caseMiningProcessProvider = providerInfo.caseMiningProcessProvider();

        // Event comes first in both lists; validateFieldInfos throws on the first invalid field,
        // so event fields are checked before case fields.
        List<MiningDataProvider> miningDataProviders = Arrays.asList(eventMiningDataProvider, caseMiningDataProvider);
        List<MiningProcessProvider> miningProcessProviders = Arrays.asList(eventMiningProcessProvider, caseMiningProcessProvider);

        validateFieldInfos(miningDataProviders);
        validateFieldNames(miningDataProviders, miningProcess.getUuid());
        validateRequiredSemantics(caseMiningDataProvider, eventMiningDataProvider);
        validateFieldToSemanticMappings(miningDataProviders);
        validateProcessFilters(miningProcessProviders);

        Map<MiningDataProvider.ProviderType, MiningDataProvider.FieldValidationResult> providerTypeFieldValidationResultMap = updateMiningDataProvidersWithValidatedFields(eventMiningDataProvider, caseMiningDataProvider, metricsMap);
        // The EVENT entry must be present in the map, since its result is read directly; results
        // are keyed by provider type.
        setDistinctActionValuesOnMiningProcess(miningProcess, providerTypeFieldValidationResultMap.get(MiningDataProvider.ProviderType.EVENT).distinctActionCount());

        persistProcessWithValidatedFields(miningProcess, providerTypeFieldValidationResultMap, eventMiningProcessProvider, caseMiningProcessProvider);

        // Write documents for analysis if log level is DEBUG or lower
        writeAppianDocumentsForDebugging(eventMiningProcessProvider.getDataset().getRootRecordTypeUuid(), eventMiningDataProvider, caseMiningDataProvider, miningProcess.getUuid());

        final UploadApiResult uploadApiResult;
        // An update needs a real log id: getMiningLogId returns null for an absent, empty or
        // still-in-progress id, which stops the update before anything is sent.
        if (shouldUpdateExistingLog) {
            String miningLogIdToUpdate = getMiningLogId(miningProcess);
            if (miningLogIdToUpdate == null) {
                throw new IllegalStateException("Unable to update event log for MiningProcess object with id " + miningProcess.getId() + " due to a lack of a mining_process_id");
            }
            uploadApiResult = miningLoadJobApiHelper.updateEventLog(miningLogIdToUpdate, caseMiningDataProvider, eventMiningDataProvider, miningProcess.getName(), miningProcess.getUuid(), metricsMap);
        } else {
            // Create sends both data providers with the process name and uuid and returns the
            // helper's result unchanged.
            uploadApiResult = miningLoadJobApiHelper.createEventLog(caseMiningDataProvider, eventMiningDataProvider, miningProcess.getName(), miningProcess.getUuid(), metricsMap);
        }
        return uploadApiResult;
    }

    /**
     * Counts come from the field lists returned by validateSelectedFields rather than the raw
     * selection. Example: 5 validated case fields, of which 1 is an analyst field and 2 are
     * descriptive, give 5, 1 and 2 for the three case headers. Both CASE and EVENT entries must be
     * in the map.
     */
    void populateMiningFieldDataMetricsMap(Map<MiningDataProvider.ProviderType, MiningDataProvider.FieldValidationResult> validationResultMap,
                                           Map<ProcessInsightsLoggerHeaders, Object> metricMap) {
        List<MiningDataFieldInfo> caseSelectedFieldInfos = validationResultMap.get(MiningDataProvider.ProviderType.CASE).miningDataFieldInfos();
        List<MiningDataFieldInfo> eventSelectedFieldInfos = validationResultMap.get(MiningDataProvider.ProviderType.EVENT).miningDataFieldInfos();

        // Case Metrics
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_CASE_ATTRIBUTES, caseSelectedFieldInfos.size());
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_CASE_CUSTOM_ATTRIBUTES, countAttributeFieldsForMetrics(caseSelectedFieldInfos, getAnalystFieldPredicate()));
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_CASE_DESCRIPTIVE_ATTRIBUTES, countAttributeFieldsForMetrics(caseSelectedFieldInfos, getDescriptiveAttributePredicate()));
        metricMap.put(ProcessInsightsLoggerHeaders.DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_CASE, validationResultMap.get(MiningDataProvider.ProviderType.CASE).uniqueFieldQueryExecutionTimeMs());

        // Event Metrics
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_EVENT_ATTRIBUTES, eventSelectedFieldInfos.size());
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_EVENT_CUSTOM_ATTRIBUTES, countAttributeFieldsForMetrics(eventSelectedFieldInfos, getAnalystFieldPredicate()));
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_EVENT_DESCRIPTIVE_ATTRIBUTES, countAttributeFieldsForMetrics(eventSelectedFieldInfos, getDescriptiveAttributePredicate()));
        metricMap.put(ProcessInsightsLoggerHeaders.DURATION_OF_UNIQUENESS_VALIDATION_CATEGORICAL_EVENT, validationResultMap.get(MiningDataProvider.ProviderType.EVENT).uniqueFieldQueryExecutionTimeMs());

        // Activity Metrics
        metricMap.put(ProcessInsightsLoggerHeaders.NUM_ACTIVITIES, validationResultMap.get(MiningDataProvider.ProviderType.EVENT).distinctActionCount());
    }

    /**
     * Counts fields passing the predicate; an empty list gives 0.
     */
    private static int countAttributeFieldsForMetrics(List<MiningDataFieldInfo> fields, Predicate<MiningDataFieldInfo> metricCondition) {
        int count = 0;
        for (MiningDataFieldInfo field: fields) {
            if (metricCondition.test(field)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fields without a semantic are not counted as descriptive.
     */
    private static Predicate<MiningDataFieldInfo> getDescriptiveAttributePredicate() {
        return field -> field.getSemantic() != null && field.getSemantic().getSemanticType().equals(MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE);
    }

    private static Predicate<MiningDataFieldInfo> getAnalystFieldPredicate() {
        return MiningDataFieldInfo::isAnalystCustomField;
    }

    /**
     * Entry point after an upload or async job finishes; any failure during post-processing,
     * checked or not, is rethrown as IllegalStateException carrying the process id, log id and
     * async job id, so callers only deal with an unchecked exception.
     */
    @Override
    public ProcessMiningLogDetails resumeCreateOrUpdateAfterFinishedLoadJob(
            String logId,
            MiningProcess miningProcess,
            boolean isForUpdate,
            String userUuidForAudit,
            String customFieldRequestSerialized,
            String asyncMiningJobId,
            Date jobStartDate) {
        
        try {
            return resumeCreateOrUpdateAfterFinishedLoadJobInternal(
                    logId, miningProcess, isForUpdate, userUuidForAudit, customFieldRequestSerialized, asyncMiningJobId, jobStartDate);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to resume the Mining Process with id=" + miningProcess.getId() +
                    ", logId=" + logId + ", and async job id=" + asyncMiningJobId, e);
        }
    }

    private ProcessMiningLogDetails resumeCreateOrUpdateAfterFinishedLoadJobInternal(
            String logId,
            MiningProcess miningProcess,
            boolean isForUpdate,
            String userUuidForAudit,
            String customFieldRequestSerialized,
            String asyncMiningJobId,
            Date jobStartDate) throws Exception {
        // A null async job id marks a synchronous upload; the branch only changes the log message.
        if (asyncMiningJobId != null) {
            LOG.info("Mining Process {}: Async job {} is finished and created event log {}. Starting post-processing.",
                    miningProcess.getId(), asyncMiningJobId, logId);

        } else {
            LOG.info("Mining Process {}: Finished uploading mining process data and created event log {}. Starting post-processing.",
                    miningProcess.getId(), logId);
        }

        // Log statistics are read from mining first, so a failure here leaves the process
        // untouched.
        ProcessMiningLogDetails processMiningLogDetails = miningLoadJobApiHelper.getDetailsFromEventLog(logId);

        // Providers are rebuilt from storage rather than reused from the upload, so they carry the
        // alerts and semantics saved by persistProcessWithValidatedFields during the load.
        ProviderInfo providerInfo = computeProviderInfo(miningProcess);

        // Copies the semantics, names and descriptions sent to mining onto each field and saves
        // the providers, before the process-level success fields are set.
        persistProcessWithDataFromMining(miningProcess,
                providerInfo.caseMiningDataProvider.getSelectedFieldInfos(),
                providerInfo.eventMiningDataProvider.getSelectedFieldInfos(),
                providerInfo.eventMiningProcessProvider,
                providerInfo.caseMiningProcessProvider);

        updateMiningProcessWithDetails(miningProcess, processMiningLogDetails, userUuidForAudit, providerInfo.eventMiningProcessProvider);

        // Second save, now with log id, success status and statistics; it passes true as the extra
        // argument, unlike the provider save above.
        miningProcessService.update(miningProcess, true);

        // Post-actions receive whether this was a new log (the inverse of isForUpdate), the event
        // provider, the serialized custom field request, the initiating user and the job start
        // date.
        MiningJobPostUpdateInfo info = new MiningJobPostUpdateInfo.MiningJobPostUpdateInfoBuilder()
                .setMiningProcess(miningProcess)
                .setEventMiningProcessProvider(providerInfo.eventMiningProcessProvider)
                .isEventLogCreation(!isForUpdate)
                .setCustomFieldRequestSerialized(customFieldRequestSerialized)
                .setInitiatorUserUuid(userUuidForAudit)
                .setJobStartDate(jobStartDate)
                .build();
        miningJobCompleteRegistry.performAllPostActions(info);

        // Only a first creation notifies observers of process creation; the context carries the
        // log id just copied from the mining details.
        if (info.isEventLogCreation()) {
            HashMap<String, Object> context = new HashMap<>();
            context.put("logId", info.getMiningProcess().getLogId());
            phqActionObserverSubject.notifyObservers(PhqAction.PROCESS_CREATION, context);
        }

        LOG.info("Mining Process {}: Finished post processing event log {}", miningProcess.getId(), logId);

        return processMiningLogDetails;
    }


    /**
     * Any component may be null: a process provider when the process lacks that type, and a data
     * provider when its process provider is missing.
     */
    private record ProviderInfo(MiningProcessProvider eventMiningProcessProvider, MiningProcessProvider caseMiningProcessProvider, MiningDataProvider eventMiningDataProvider, MiningDataProvider caseMiningDataProvider) {}

    /**
     * Filters are deserialized only when the process-filters feature toggle is on; otherwise both
     * data providers get null filters even if configs are stored. Analyst fields for both sides
     * are converted and validated up front, and an absent provider yields an empty list.
     */
    private ProviderInfo computeProviderInfo(MiningProcess miningProcess) throws MiningProcessNotFoundException, MiningDataProviderException, InsufficientPrivilegesException {
        Long miningProcessId = miningProcess.getId();
        Set<MiningProcessProvider> processProviders = miningProcessService.getProcessProviders(miningProcessId);

        MiningProcessProvider caseMiningProcessProvider = getMiningProcessProvider(processProviders, MiningProcessProvider.MiningProcessProviderType.CASE);
        MiningProcessProvider eventMiningProcessProvider = getMiningProcessProvider(processProviders, MiningProcessProvider.MiningProcessProviderType.EVENT);

        MiningProcessProviderFilters caseFilterCfg = null;
        MiningProcessProviderFilters eventFiltersCfg = null;
        if (featureToggleClient.isFeatureEnabled("ae.process-setup.process-filters")) {
            if(caseMiningProcessProvider != null) {
                MiningProcessProviderFiltersCfg caseFiltersCfgSerialized = caseMiningProcessProvider.getMiningProcessProviderFiltersCfg();
                if (caseFiltersCfgSerialized != null) {
                    caseFilterCfg = miningProcessFiltersDeserializer.getFiltersFromJson(caseFiltersCfgSerialized.getFiltersConfigJson());
                }
            }

            if(eventMiningProcessProvider != null) {
                MiningProcessProviderFiltersCfg eventFiltersCfgSerialized = eventMiningProcessProvider.getMiningProcessProviderFiltersCfg();
                if (eventFiltersCfgSerialized != null) {
                    eventFiltersCfg = miningProcessFiltersDeserializer.getFiltersFromJson(eventFiltersCfgSerialized.getFiltersConfigJson());
                }
            }
        }

        MiningDataProvider eventMiningDataProvider = null;
        List<MiningUserSelectedField> selectedEventFields = null;
        List<AnalystCustomFieldDto> eventAnalystCustomFields = getAnalystFieldDtosAndValidate(eventMiningProcessProvider);
        List<AnalystCustomFieldDto> caseAnalystCustomFields = getAnalystFieldDtosAndValidate(caseMiningProcessProvider);
        // The event data provider gets the case record type as its companion and receives its own
        // analyst fields and filters before the case's, but no case selected fields.
        if (eventMiningProcessProvider != null) {
            DatasetEntity caseDatasetEntity = caseMiningProcessProvider == null ? null : caseMiningProcessProvider.getDataset();
            String companionDataSourceUuid = caseDatasetEntity == null ? null : caseDatasetEntity.getRootRecordTypeUuid();
            selectedEventFields = getUserSelectedFields(eventMiningProcessProvider);
            eventMiningDataProvider = miningDataProviderRegistry.getMiningDataProvider(
                    eventMiningProcessProvider.getProviderType().getDataProviderFactoryUuid(),
                    eventMiningProcessProvider.getDataset().getRootRecordTypeUuid(),
                    companionDataSourceUuid,
                    selectedEventFields,
                    null,
                    eventAnalystCustomFields,
                    caseAnalystCustomFields,
                    eventFiltersCfg,
                    caseFilterCfg
            );
        }

        MiningDataProvider caseMiningDataProvider = null;
        if (caseMiningProcessProvider != null) {
            // The event dataset uuid is passed only when an event data provider was built, and the
            // event selections read above are reused as the companion's selected fields.
            String eventDatasetUuid = eventMiningDataProvider == null ? null : eventMiningProcessProvider.getDataset().getRootRecordTypeUuid();
            caseMiningDataProvider = miningDataProviderRegistry.getMiningDataProvider(
                    caseMiningProcessProvider.getProviderType().getDataProviderFactoryUuid(),
                    caseMiningProcessProvider.getDataset().getRootRecordTypeUuid(),
                    eventDatasetUuid,
                    getUserSelectedFields(caseMiningProcessProvider),
                    selectedEventFields,
                    caseAnalystCustomFields,
                    eventAnalystCustomFields,
                    caseFilterCfg,
                    eventFiltersCfg
            );
        }
        return new ProviderInfo(eventMiningProcessProvider, caseMiningProcessProvider, eventMiningDataProvider, caseMiningDataProvider);
    }

    /**
     * Returns the first provider of the requested type, or null when none; if several share a
     * type, the set's iteration order decides which.
     */
    private static MiningProcessProvider getMiningProcessProvider(Set<MiningProcessProvider> processProviders, MiningProcessProvider.MiningProcessProviderType type) {
        return processProviders.stream()
                .filter(miningProcessProvider -> type == miningProcessProvider.getProviderType())
                .findFirst()
                .orElse(null);
    }

    /**
     * Calls validateSelectedFields once on each provider and keys the result by provider type;
     * Collectors.toMap throws IllegalStateException if both report the same type, and a null
     * provider fails on getType. Metrics are filled from the same results.
     */
    private Map<MiningDataProvider.ProviderType, MiningDataProvider.FieldValidationResult> updateMiningDataProvidersWithValidatedFields(MiningDataProvider eventMiningDataProvider, MiningDataProvider caseMiningDataProvider, Map<ProcessInsightsLoggerHeaders, Object> metricsMap) {
        Map<MiningDataProvider.ProviderType, MiningDataProvider.FieldValidationResult> providerTypeFieldValidationResultMap = Stream.of(eventMiningDataProvider, caseMiningDataProvider)
                .collect(Collectors.toMap(
                        MiningDataProvider::getType,
                        MiningDataProvider::validateSelectedFields
                ));
        populateMiningFieldDataMetricsMap(providerTypeFieldValidationResultMap, metricsMap);
        return providerTypeFieldValidationResultMap;
    }

    /**
     * Stops at the first invalid field, in provider order and then field order.
     */
    void validateFieldInfos(List<MiningDataProvider> miningDataProviders) {
        miningDataProviders.forEach(miningDataProvider -> miningDataProvider.getSelectedFieldInfos().forEach(this::validateFieldInfo));
    }

    /**
     * Valid fields pass silently. For an invalid one the checks run in this order: analyst custom
     * field, plain field (reported with its path), relationship with no data source, then any
     * other relationship. Example: an invalid relationship field with a data source uuid reaches
     * the last branch and reports a missing related record type.
     */
    void validateFieldInfo(MiningDataFieldInfo miningDataFieldInfo) {
        if (miningDataFieldInfo.isInvalid()) {
            boolean isRelationship = miningDataFieldInfo.isRelationship();
            String fieldInfoDataSourceUuid = miningDataFieldInfo.getDataSourceUuid();
            String fieldPath = miningDataFieldInfo.getFieldPath();
            if (miningDataFieldInfo.isAnalystCustomField()) {
                throw new ProcessSyncException(ErrorCode.MINING_PROCESS_BROKEN_ANALYST_CUSTOM_FIELD);
            }
            if (!isRelationship) {
                throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_RECORD_FIELDS, fieldPath);
            }
            if (fieldInfoDataSourceUuid == null) {
                throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_NON_CASE_TO_EVENT_RELATIONSHIP);
            } else {
                throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_RELATED_RECORD_TYPE);
            }
        }
    }

    /**
     * Names are compared case-insensitively across both providers. Example: Amount, amount and
     * AMOUNT seen in that order keep amount in the unique set; the second adds amount to the
     * conflicts, and the third matches it ignoring case and is skipped, so amount is listed once.
     * All duplicates are gathered before throwing, in hash-set order.
     */
    void validateFieldNames(List<MiningDataProvider> miningDataProviders, String miningProcessUuid) {
        Set<String> uniqueFieldNamesInLowerCase = new HashSet<>();
        Set<String> conflictedFieldNames = new HashSet<>();
        miningDataProviders.forEach(miningDataProvider -> miningDataProvider.getSelectedFieldInfos().forEach(miningDataFieldInfo -> {
            String fieldName = miningDataFieldInfo.getFieldName();
            if (fieldName.startsWith(RESERVED_FIELDNAME_PREFIX)) {
                throw new ProcessSyncException(ErrorCode.MINING_PROCESS_RESERVED_FIELD_NAME, miningProcessUuid);
            }
            String fieldNameInLowerCase = fieldName.toLowerCase();
            if (uniqueFieldNamesInLowerCase.contains(fieldNameInLowerCase)) {
                if (conflictedFieldNames.stream().noneMatch(fieldName::equalsIgnoreCase)) {
                    conflictedFieldNames.add(fieldName);
                }
            } else {
                uniqueFieldNamesInLowerCase.add(fieldNameInLowerCase);
            }
        }));
        if (!conflictedFieldNames.isEmpty()) {
            throw new ProcessSyncException(ErrorCode.MINING_PROCESS_DUPLICATE_FIELD_NAMES, String.join(", ", conflictedFieldNames));
        }
    }

    void validateRequiredSemantics(MiningDataProvider caseMiningDataProvider, MiningDataProvider eventMiningDataProvider) {
        // Invalid fields are skipped, so a broken field cannot satisfy a required semantic; each
        // remaining field is expected to have a semantic.
        Set<MiningDataSemanticType> allCaseSemantics = caseMiningDataProvider.getSelectedFieldInfos().stream()
                .filter(fieldInfo -> !fieldInfo.isInvalid())
                .map(fieldInfo -> fieldInfo.getSemantic().getSemanticType())
                .collect(Collectors.toSet());

        Set<MiningDataSemanticType> allEventSemantics = eventMiningDataProvider.getSelectedFieldInfos().stream()
                .filter(fieldInfo -> !fieldInfo.isInvalid())
                .map(fieldInfo -> fieldInfo.getSemantic().getSemanticType())
                .collect(Collectors.toSet());

        // The required sets come from semanticsUtils, so what counts as required is decided there.
        final Set<MiningDataSemanticType> requiredCaseSemantics = semanticsUtils.getRequiredCaseSemantics();
        final Set<MiningDataSemanticType> requiredEventSemanticsWithStart = semanticsUtils.getRequiredEventSemanticsWithStart();
        Set<MiningDataSemanticType> requiredEventSemanticsWithEnd = semanticsUtils.getRequiredEventSemanticsWithComplete();

        // Case fields must cover every required case semantic. Event fields pass if they cover
        // either the start-based or the complete-based set; the event side fails only when both
        // are incomplete.
        boolean isMissingRequiredCaseSemantic = !allCaseSemantics.containsAll(requiredCaseSemantics);
        boolean isMissingRequiredEventSemantic = !allEventSemantics.containsAll(requiredEventSemanticsWithStart)
                && !allEventSemantics.containsAll(requiredEventSemanticsWithEnd);

        if (isMissingRequiredCaseSemantic || isMissingRequiredEventSemantic) {
            throw new ProcessSyncException(ErrorCode.MINING_PROCESS_MISSING_REQUIRED_SEMANTIC);
        }
    }

    /**
     * A TreeSet keeps the reported names sorted and unique. Relationship and invalid fields are
     * skipped. Case fields are checked against semantics allowed for the field type; event fields
     * also pass the field length, so the allowed event semantics can depend on it.
     */
    void validateFieldToSemanticMappings(List<MiningDataProvider> miningDataProviders) {
        Set<String> fieldNamesWithBadSemantics = new TreeSet<>();
        miningDataProviders.forEach(miningDataProvider -> {
            boolean isForCase = MiningDataProvider.ProviderType.CASE == miningDataProvider.getType();
            miningDataProvider.getSelectedFieldInfos().forEach(miningDataFieldInfo -> {
                boolean isValidField = !miningDataFieldInfo.isRelationship() && !miningDataFieldInfo.isInvalid();
                if (isValidField) {
                    Set<MiningDataSemanticType> validSemanticsForFieldType = isForCase ?
                            semanticsUtils.getValidCaseSemanticsForType(miningDataFieldInfo.getFieldType()) :
                            semanticsUtils.getValidEventSemanticsForType(
                                    miningDataFieldInfo.getFieldType(),
                                    miningDataFieldInfo.getFieldLength());
                    MiningDataSemanticType semanticType = miningDataFieldInfo.getSemantic().getSemanticType();
                    if (!validSemanticsForFieldType.contains(semanticType)) {
                        fieldNamesWithBadSemantics.add(miningDataFieldInfo.getFieldName());
                    }
                }
            });
        });
        if (!fieldNamesWithBadSemantics.isEmpty()) {
            throw new ProcessSyncException(ErrorCode.MINING_PROCESS_BAD_SEMANTIC_MAPPINGS, String.join(", ", fieldNamesWithBadSemantics));
        }
    }

    /**
     * Reads the stored filter JSON directly, without the feature toggle check in
     * computeProviderInfo, and resolves fields against the provider's root record type and its
     * validated analyst fields. The first provider with any invalid filter field throws, and the
     * error does not name those fields.
     */
    void validateProcessFilters(List<MiningProcessProvider> miningProcessProviders) {
        miningProcessProviders.forEach(miningProcessProvider -> {
            if (miningProcessProvider.getMiningProcessProviderFiltersCfg() != null) {
                MiningProcessProviderFilters filtersFromJson = miningProcessFiltersDeserializer.getFiltersFromJson(miningProcessProvider.getMiningProcessProviderFiltersCfg().getFiltersConfigJson());
                String rootRecordTypeUuid = miningProcessProvider.getDataset().getRootRecordTypeUuid();
                List<AnalystCustomFieldDto> analystCustomFields = getAnalystFieldDtosAndValidate(miningProcessProvider);
                Set<String> invalidFilterFields = validateMiningProcessFilters.getInvalidFilterFields(
                        filtersFromJson, rootRecordTypeUuid, analystCustomFields
                );
                if (!invalidFilterFields.isEmpty()) {
                    throw new ProcessSyncException(ErrorCode.MINING_PROCESS_BROKEN_PROCESS_FILTER);
                }
            }
        });
    }

    /**
     * Uses the validated field lists to add alerts to the stored fields, then saves the process
     * with just these providers.
     */
    private void persistProcessWithValidatedFields(MiningProcess miningProcess,
                                                   Map<MiningDataProvider.ProviderType, MiningDataProvider.FieldValidationResult> providerTypeToFieldValidationResult,
                                                   MiningProcessProvider eventMiningProcessProvider,
                                                   MiningProcessProvider caseMiningProcessProvider
    ) throws AppianException {
        List<MiningDataFieldInfo> caseValidatedMiningDataFieldInfos = providerTypeToFieldValidationResult.get(MiningDataProvider.ProviderType.CASE).miningDataFieldInfos();
        List<MiningDataFieldInfo> eventValidatedMiningDataFieldInfos = providerTypeToFieldValidationResult.get(MiningDataProvider.ProviderType.EVENT).miningDataFieldInfos();

        Set<MiningProcessProvider> updatedProviders = new HashSet<>();
        if (caseMiningProcessProvider != null) {
            updatedProviders.add(updateProviderWithValidatedFields(caseMiningProcessProvider, caseValidatedMiningDataFieldInfos));
        }
        if (eventMiningProcessProvider != null) {
            updatedProviders.add(updateProviderWithValidatedFields(eventMiningProcessProvider, eventValidatedMiningDataFieldInfos));
        }
        setProvidersAndPersist(miningProcess, updatedProviders);
    }

    /**
     * Infos are matched to stored fields by key: the dataset field uuid for analyst custom fields,
     * the field path otherwise, matching how addDatasetFieldsToMiningProcessProvider stores custom
     * fields under their uuid. Stored fields with no matching info are kept unchanged. Two infos
     * with the same path make toMap throw IllegalStateException.
     */
    MiningProcessProvider updateProviderWithValidatedFields(
            MiningProcessProvider miningProcessProvider,
            List<MiningDataFieldInfo> validatedFieldInfoList
    ) {
        Map<String, MiningDataFieldInfo> miningDataFieldPathToFieldInfoMap = validatedFieldInfoList.stream()
                .collect(Collectors.toMap(MiningDataFieldInfo::getFieldPath, Function.identity()));
        Set<MiningProcessField> updatedMiningProcessFields = miningProcessProvider.getMiningProcessFields().stream()
                .peek(miningProcessField -> {
                    DatasetFieldEntity datasetFieldEntity = miningProcessField.getDatasetField();
                    String fieldPath = datasetFieldEntity.getDatasetCustomFieldInfo() != null ?
                            datasetFieldEntity.getUuid() : datasetFieldEntity.getFieldPath();
                    MiningDataFieldInfo miningDataFieldInfo = miningDataFieldPathToFieldInfoMap.get(fieldPath);
                    if (miningDataFieldInfo == null) {
                        return;
                    }
                    // Alerts from validation are added to the stored field; none are removed here.
                    Set<MiningProcessAlertType> updatedFieldAlerts = miningDataFieldInfo.getFieldAlerts();
                    for (MiningProcessAlertType alertType : updatedFieldAlerts) {
                        miningProcessField.addAlertIfNotPresent(alertType);
                        miningProcessField.setSemantic(miningDataFieldInfo.getSemantic().getSemanticType());
                    }
                })
                .collect(Collectors.toSet());

        miningProcessProvider.setMiningProcessFields(updatedMiningProcessFields);
        return miningProcessProvider;
    }

    /**
     * Mirrors persistProcessWithValidatedFields but writes the values sent to mining instead of
     * alerts; an absent provider is simply left out of the saved set.
     */
    private void persistProcessWithDataFromMining(MiningProcess miningProcess, 
                                                  List<MiningDataFieldInfo> caseMiningDataFieldInfos, 
                                                  List<MiningDataFieldInfo> eventMiningDataFieldInfos,
                                                  MiningProcessProvider eventMiningProcessProvider,
                                                  MiningProcessProvider caseMiningProcessProvider
    ) throws AppianException {
        Set<MiningProcessProvider> updatedProviders = new HashSet<>();
        if (caseMiningProcessProvider != null) {
            updatedProviders.add(updateProviderWithInMiningFieldData(caseMiningProcessProvider, caseMiningDataFieldInfos));
        }
        if (eventMiningProcessProvider != null) {
            updatedProviders.add(updateProviderWithInMiningFieldData(eventMiningProcessProvider, eventMiningDataFieldInfos));
        }

        setProvidersAndPersist(miningProcess, updatedProviders);
    }

    /**
     * The given set replaces the providers held by the process before the save, so only these
     * providers are saved with it.
     */
    private void setProvidersAndPersist(MiningProcess miningProcess, Set<MiningProcessProvider> providersToUpdate) throws AppianException {
        miningProcess.setMiningProcessProviders(providersToUpdate);
        miningProcessService.update(miningProcess);
    }

    /**
     * The current semantic is copied to the in-mining semantic for every field. Analyst custom
     * fields take name and description from their dataset field; other fields take them from the
     * matching info, or null when none matched. Example: a plain field whose path is absent from
     * the list gets null name and description in mining.
     */
    MiningProcessProvider updateProviderWithInMiningFieldData(
            MiningProcessProvider miningProcessProvider,
            List<MiningDataFieldInfo> validatedFieldInfoList
    ) {
        Map<String, MiningDataFieldInfo> miningDataFieldPathToFieldInfoMap = validatedFieldInfoList.stream()
                .collect(Collectors.toMap(MiningDataFieldInfo::getFieldPath, Function.identity()));
        Set<MiningProcessField> updatedMiningProcessFields = miningProcessProvider.getMiningProcessFields().stream()
                .peek(miningProcessField -> {
                    DatasetFieldEntity datasetFieldEntity = miningProcessField.getDatasetField();
                    String fieldPath = datasetFieldEntity.getDatasetCustomFieldInfo() != null ?
                            datasetFieldEntity.getUuid() : datasetFieldEntity.getFieldPath();
                    MiningDataFieldInfo miningDataFieldInfo = miningDataFieldPathToFieldInfoMap.get(fieldPath);
                    // set semantic in mining
                    MiningDataSemanticType semanticTypeInMining = miningProcessField.getSemantic();
                    miningProcessField.setSemanticInMining(semanticTypeInMining);
                    // set field and description in mining
                    String nameInMining;
                    String descriptionInMining;
                    if (datasetFieldEntity.getDatasetCustomFieldInfo() != null) {
                        nameInMining = datasetFieldEntity.getDisplayName();
                        descriptionInMining = datasetFieldEntity.getDescription();
                    } else {
                        nameInMining = miningDataFieldInfo == null ? null : miningDataFieldInfo.getFieldName();
                        descriptionInMining = miningDataFieldInfo == null ? null : miningDataFieldInfo.getDescription();
                    }
                    miningProcessField.setNameInMining(nameInMining);
                    miningProcessField.setDescriptionInMining(descriptionInMining);
                }).collect(Collectors.toSet());
        miningProcessProvider.setMiningProcessFields(updatedMiningProcessFields);
        return miningProcessProvider;
    }

    /**
     * Example: a process still carrying the in-progress marker, as each one built by
     * createMiningProcess does, yields null, as does a null process or an empty id.
     */
    String getMiningLogId(MiningProcess miningProcess) {
        if (null != miningProcess) {
            String miningLogId = miningProcess.getLogId();
            if (null != miningLogId && !miningLogId.isEmpty() && !miningLogId.equals(EXTERNAL_LOG_ID_IN_PROGRESS_MARKER)) {
                return miningLogId;
            }
        }
        return null;
    }

    /**
     * Sets the success state: log id and statistics from the mining details, the auditing user and
     * current time, and clears failure user, time and error JSON so an earlier failure is no
     * longer shown. Nothing is saved here; the caller saves afterwards.
     */
    private void updateMiningProcessWithDetails(MiningProcess miningProcess,
                                                ProcessMiningLogDetails miningLogDetails,
                                                String userUuidForAudit,
                                                MiningProcessProvider eventMiningProcessProvider
    ) {
        miningProcess.setLogId(miningLogDetails.getLogId());
        miningProcess.setLastSuccessfulUpdateByUserUuid(userUuidForAudit);
        miningProcess.setLastSuccessfulUpdateMs(System.currentTimeMillis());
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_SUCCESSFUL);
        miningProcess.setFailedUpdateByUserUuid(null);
        miningProcess.setFailedUpdateMs(null);
        miningProcess.setMostRecentErrorJson(null);
        miningProcess.setAverageCaseDuration(miningLogDetails.getAverageCaseDuration());
        miningProcess.setMedianCaseDuration(miningLogDetails.getMedianCaseDuration());
        miningProcess.setNumberOfCases(miningLogDetails.getNumOfCases());
        miningProcess.setNumberOfEvents(miningLogDetails.getNumOfEvents());
        miningProcessAdHocEventsUpdater.updateMiningProcess(miningProcess, eventMiningProcessProvider);
    }

    /**
     * Only sets the value; it is saved with the providers by persistProcessWithValidatedFields.
     */
    void setDistinctActionValuesOnMiningProcess(MiningProcess miningProcess, int numDistinctActionValues) {
        miningProcess.setNumberOfDistinctActions(numDistinctActionValues);
    }

    /**
     * Does nothing unless debug logging is on. The application id is looked up from the event
     * record type, and case data is written only when a case data provider exists. Any failure is
     * logged and swallowed so debugging output never stops a load.
     */
    void writeAppianDocumentsForDebugging(
            String eventLogDataSourceUuid,
            MiningDataProvider eventLogMiningDataProvider,
            MiningDataProvider caseAttributesMiningDataProvider,
            String miningProcessUuid
    ) {
        if (LOG.isDebugEnabled()) {
            try {
                Long appId = processMiningDataLogger.getApplicationIdFromRecordUuid(eventLogDataSourceUuid, LOG);
                processMiningDataLogger.logAndWriteMiningDataForDebugging(eventLogMiningDataProvider, "Event Log", appId, LOG, miningProcessUuid);
                if (caseAttributesMiningDataProvider != null) {
                    processMiningDataLogger.logAndWriteMiningDataForDebugging(caseAttributesMiningDataProvider, "Case Attributes", appId, LOG, miningProcessUuid);
                }
            } catch (Exception ex) {
                LOG.error("Failed to generate csv data: ", ex);
            }
        }
    }

    /**
     * Builds the event provider first, with the case record type as its companion even if no case
     * provider is created later. eventFilters must be non-null because isEmpty is called on it; an
     * empty string stores no filter config.
     */
    private Long populateMiningProcessTablesForCreate(
            String businessProcessName,
            String businessProcessDescription,
            String eventLogFactoryUuid,
            String eventLogDataSourceUuid,
            String caseAttributesFactoryUuid,
            String caseAttributesDataSourceUuid,
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
            String caseFilters,
            String eventFilters,
            List<AnalystCustomFieldDto> analystCustomFieldDtos,
            ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
            MiningSyncSchedule miningSyncSchedule,
            ImmutableDictionary fieldPathToDescriptionOverrideDictionary)
            throws MiningDataProviderException, InsufficientPrivilegesException {

        List<MiningProcessProvider> miningProcessProviders = new ArrayList<>();

        MiningProcessProvider eventMiningProcessProvider = buildMiningProcessProvider(MiningProcessProvider.MiningProcessProviderType.EVENT, eventLogDataSourceUuid);
        List<AnalystCustomFieldDto> eventCustomFields
                = getAnalystCustomFieldsByRecordTypeUuid(eventLogDataSourceUuid, analystCustomFieldDtos);
        addSelectedFieldsToMiningProcessProviderForDataSource(eventMiningProcessProvider, dataSourceUuidToSelectedFields, eventLogDataSourceUuid, caseAttributesDataSourceUuid, eventLogFactoryUuid, false, eventCustomFields, fieldPathToFieldNameOverrideDictionary, fieldPathToDescriptionOverrideDictionary);

        if (!eventFilters.isEmpty()) {
            eventMiningProcessProvider.setMiningProcessProviderFiltersCfg(new MiningProcessProviderFiltersCfg(eventMiningProcessProvider, eventFilters));
        }
        miningProcessProviders.add(eventMiningProcessProvider);

        //add attribute fields if they selected any
        if (caseAttributesDataSourceUuid != null) {
            List<AnalystCustomFieldDto> caseCustomFields
                    = getAnalystCustomFieldsByRecordTypeUuid(caseAttributesDataSourceUuid, analystCustomFieldDtos);
            // A case provider is created only when the case record type has selected fields or
            // analyst fields; otherwise the process holds only the event provider, and later loads
            // fail with a missing required semantic.
            boolean anyCaseFieldsSelected = areAnyCaseFieldsSelected(caseAttributesDataSourceUuid,
                    dataSourceUuidToSelectedFields, caseCustomFields);

            if (anyCaseFieldsSelected) {
                MiningProcessProvider caseMiningProcessProvider = buildMiningProcessProvider(MiningProcessProvider.MiningProcessProviderType.CASE, caseAttributesDataSourceUuid);
                addSelectedFieldsToMiningProcessProviderForDataSource(caseMiningProcessProvider, dataSourceUuidToSelectedFields, caseAttributesDataSourceUuid, eventLogDataSourceUuid, caseAttributesFactoryUuid, false, caseCustomFields, fieldPathToFieldNameOverrideDictionary, fieldPathToDescriptionOverrideDictionary);
                if (!caseFilters.isEmpty()) {
                    caseMiningProcessProvider.setMiningProcessProviderFiltersCfg(new MiningProcessProviderFiltersCfg(caseMiningProcessProvider, caseFilters));
                }
                miningProcessProviders.add(caseMiningProcessProvider);
            }
        }

        // The uuid is generated before the entity exists because it is passed to the dependency
        // calculator along with the providers.
        String miningProcessUuid = UUID.randomUUID().toString();
        Set<DataFabricDependencyEntity> miningProcessDependencies
                = miningDataDependencyCalculator.calculateRecordTypeDependencies(miningProcessUuid, miningProcessProviders, analystCustomFieldDtos);
        MiningProcess miningProcess = createMiningProcess(miningProcessUuid, businessProcessName, businessProcessDescription, miningProcessProviders, miningProcessDependencies);
        miningProcess.setSyncSchedule(miningSyncSchedule);
        // New processes start in progress, with the log id set to the in-progress marker by
        // createMiningProcess.
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_IN_PROGRESS);
        return miningProcessService.create(miningProcess);
    }

    /**
     * Returns a new list of analyst fields related to the given record type from the list containing all fields
     */
    private static List<AnalystCustomFieldDto> getAnalystCustomFieldsByRecordTypeUuid(String recordUuid,
                                                                                      List<AnalystCustomFieldDto> analystCustomFieldDtos) {
        // Keeps DTOs whose record uuid equals the given one; the input list is unchanged, and no
        // match gives an empty list.
        return analystCustomFieldDtos.stream()
                .filter(cf -> cf.getRecordUuid().equals(recordUuid))
                .collect(Collectors.toList());
    }

    /**
     * Edits the stored providers in place. Outside enhance mode the selection replaces the stored
     * fields, removing any not selected; in enhance mode fields are only added or updated. A
     * missing process surfaces as MiningDataProviderException and a missing event provider as
     * IllegalStateException.
     */
    private void populateMiningProcessTablesForUpdate(Long miningProcessId,
                                                      String businessProcessName,
                                                      String eventLogFactoryUuid,
                                                      String eventLogDataSourceUuid,
                                                      String caseAttributesFactoryUuid,
                                                      String caseAttributesDataSourceUuid,
                                                      Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
                                                      String caseFilters,
                                                      String eventFilters,
                                                      List<AnalystCustomFieldDto> analystCustomFields,
                                                      ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
                                                      boolean isForAnalystEnhanceMode,
                                                      ImmutableDictionary fieldPathToDescriptionOverrideDictionary)
            throws MiningDataProviderException, AppianException {
        final Set<MiningProcessProvider> previouslyPersistedMiningProcessProviders;
        final Set<DataFabricDependencyEntity> originalDependencies;
        try {
            previouslyPersistedMiningProcessProviders = miningProcessService.getProcessProviders(miningProcessId);
            originalDependencies = miningProcessService.getMiningProcessDependenciesById(miningProcessId);
        } catch (MiningProcessNotFoundException e) {
            throw new MiningDataProviderException(
                    "Failed to retrieve MiningProcessProviders for miningProcessId " + miningProcessId,
                    e);
        }

        // update or add providers for any updated selected fields
        MiningProcessProvider eventMiningProcessProvider = getMiningProcessProviderOfTypeIfExists(previouslyPersistedMiningProcessProviders, MiningProcessProvider.MiningProcessProviderType.EVENT);
        if (eventMiningProcessProvider == null) {
            throw new IllegalStateException("Unable to find event MiningProcessProvider for MiningProcess object with id: " + miningProcessId);
        }
        List<AnalystCustomFieldDto> eventCustomFields
                = getAnalystCustomFieldsByRecordTypeUuid(eventLogDataSourceUuid, analystCustomFields);
        addSelectedFieldsToMiningProcessProviderForDataSource(eventMiningProcessProvider, dataSourceUuidToSelectedFields, eventLogDataSourceUuid, caseAttributesDataSourceUuid, eventLogFactoryUuid, !isForAnalystEnhanceMode, eventCustomFields, fieldPathToFieldNameOverrideDictionary, fieldPathToDescriptionOverrideDictionary);
        setProviderFiltersCfg(eventFilters, eventMiningProcessProvider);

        Set<MiningProcessProvider> updatedMiningProcessProviders = new HashSet<>();
        updatedMiningProcessProviders.add(eventMiningProcessProvider);

        // The process is loaded after the event provider is changed, but nothing is saved until
        // the final update.
        MiningProcess miningProcess = miningProcessService.getById(miningProcessId);

        if (caseAttributesDataSourceUuid != null) {
            List<AnalystCustomFieldDto> caseCustomFields
                    = getAnalystCustomFieldsByRecordTypeUuid(caseAttributesDataSourceUuid, analystCustomFields);
            boolean anyCaseFieldsSelected = areAnyCaseFieldsSelected(caseAttributesDataSourceUuid,
                    dataSourceUuidToSelectedFields, caseCustomFields);

            // A newly built case provider has no stored fields, so removal is skipped and it is
            // linked to the process explicitly; an existing one follows the enhance-mode rule. If
            // the case record type is null or has no selections, no case provider goes into the
            // new set, so a stored one is not kept.
            if (anyCaseFieldsSelected) {
                MiningProcessProvider caseMiningProcessProvider = getMiningProcessProviderOfTypeIfExists(previouslyPersistedMiningProcessProviders, MiningProcessProvider.MiningProcessProviderType.CASE);
                final boolean shouldRemoveProviderFieldsThatAreNotInSelected;
                if (caseMiningProcessProvider == null) {
                    caseMiningProcessProvider = buildMiningProcessProvider(MiningProcessProvider.MiningProcessProviderType.CASE, caseAttributesDataSourceUuid);
                    caseMiningProcessProvider.setMiningProcess(miningProcess);
                    shouldRemoveProviderFieldsThatAreNotInSelected = false;
                } else {
                    shouldRemoveProviderFieldsThatAreNotInSelected = !isForAnalystEnhanceMode;
                }
                addSelectedFieldsToMiningProcessProviderForDataSource(caseMiningProcessProvider, dataSourceUuidToSelectedFields, caseAttributesDataSourceUuid, eventLogDataSourceUuid, caseAttributesFactoryUuid, shouldRemoveProviderFieldsThatAreNotInSelected, caseCustomFields, fieldPathToFieldNameOverrideDictionary, fieldPathToDescriptionOverrideDictionary);
                setProviderFiltersCfg(caseFilters, caseMiningProcessProvider);

                updatedMiningProcessProviders.add(caseMiningProcessProvider);
            }
        }

        // The description is not among this method's inputs and stays as stored.
        miningProcess.setMiningProcessProviders(updatedMiningProcessProviders);
        miningProcess.setName(businessProcessName);
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_IN_PROGRESS);

        // Dependencies are recalculated from the new providers and analyst fields, with the stored
        // set passed in alongside.
        Set<DataFabricDependencyEntity> updatedDependencies
                = miningDataDependencyCalculator.recalculateRecordTypeDependencies(miningProcess.getUuid(),
                updatedMiningProcessProviders, analystCustomFields, originalDependencies);
        miningProcess.setMiningProcessDependencies(updatedDependencies);

        miningProcessService.update(miningProcess);
    }

    void setProviderFiltersCfg(String filters, MiningProcessProvider miningProcessProvider) {
        // If `caseFilters` or `eventFilters` is blank,
        // set the mining provider's field to `null` instead of an empty-string.
        var oldFiltersCfg = miningProcessProvider.getMiningProcessProviderFiltersCfg();
        MiningProcessProviderFiltersCfg newFiltersCfg = null;
        // Example: a whitespace-only string counts as blank, so an existing config is dropped; a
        // non-blank string with an existing config updates that same entity rather than creating a
        // second one.
        if (StringUtils.isNotBlank(filters)) {
            if (oldFiltersCfg == null) {
                // The new filter is non-empty but the old doesn't exist - create a new filters config.
                newFiltersCfg = new MiningProcessProviderFiltersCfg(miningProcessProvider, filters);
            } else {
                // Both exist - reuse the existing filters-config, but update the filters JSON.
                oldFiltersCfg.setFiltersConfigJson(filters);
                newFiltersCfg = oldFiltersCfg;
            }
        }
        miningProcessProvider.setMiningProcessProviderFiltersCfg(newFiltersCfg);
    }
    
    /**
     * The dataset entity is built from the record type uuid alone; fields are added afterwards.
     */
    private static MiningProcessProvider buildMiningProcessProvider(MiningProcessProvider.MiningProcessProviderType miningProcessProviderType, String dataSourceUuid) {
        return MiningProcessProvider.builder().providerType(miningProcessProviderType).dataset(new DatasetEntity(dataSourceUuid)).build();
    }

    /**
     * Behaves like getMiningProcessProvider: first match or null.
     */
    private static MiningProcessProvider getMiningProcessProviderOfTypeIfExists(Set<MiningProcessProvider> allMiningProcessProviders, MiningProcessProvider.MiningProcessProviderType miningProcessProviderType) {
        return allMiningProcessProviders.stream()
                .filter(miningProcessProvider -> miningProcessProvider.getProviderType() == miningProcessProviderType)
                .findFirst()
                .orElse(null);
    }

    /**
     * Example: no map entry for the case record type but one case analyst field still returns
     * true; a null list counts as empty.
     */
    private boolean areAnyCaseFieldsSelected(String caseAttributesDataSourceUuid,
                                             Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
                                             List<AnalystCustomFieldDto> analystFields) {
        return !CollectionUtils.isEmpty(dataSourceUuidToSelectedFields.get(caseAttributesDataSourceUuid))
                || !analystFields.isEmpty();
    }

    /**
     * All field infos are fetched and checked before the provider changes, so a broken field
     * leaves the provider untouched. Removal keeps both the plain field paths from the infos and
     * every analyst field uuid passed in.
     */
    private void addSelectedFieldsToMiningProcessProviderForDataSource(
            MiningProcessProvider miningProcessProvider,
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
            String dataSourceUuid,
            String companionDataSourceUuid,
            String factoryUuid,
            boolean shouldRemoveProviderFieldsThatAreNotInSelected,
            List<AnalystCustomFieldDto> analystCustomFieldDtos,
            ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
            ImmutableDictionary fieldPathToDescriptionOverrideDictionary) throws MiningDataProviderException {

        List<MiningDataFieldInfo> fieldInfos = getFieldInfosForSelectedFieldsFromDataSource(
                dataSourceUuidToSelectedFields, dataSourceUuid, companionDataSourceUuid, factoryUuid, analystCustomFieldDtos
        );
        // An invalid field info has no semantic; it fails here as it would in a load.
        fieldInfos.forEach(this::validateFieldInfo);
        addDatasetFieldsToMiningProcessProvider(miningProcessProvider, fieldInfos, analystCustomFieldDtos, fieldPathToFieldNameOverrideDictionary, fieldPathToDescriptionOverrideDictionary);

        if (shouldRemoveProviderFieldsThatAreNotInSelected) {
            miningProcessProvider.removeMiningFieldsNotInSetByPathUuid(
                    fieldInfos.stream()
                            .map(MiningDataFieldInfo::getFieldPath)
                            .collect(Collectors.toSet()),
                    analystCustomFieldDtos.stream()
                            .map(AnalystCustomFieldDto::getUuid)
                            .collect(Collectors.toSet())
            );
        }
    }

    private List<MiningDataFieldInfo> getFieldInfosForSelectedFieldsFromDataSource(
            Map<String, List<MiningUserSelectedField>> dataSourceUuidToSelectedFields,
            String dataSourceUuid,
            String companionDataSourceUuid,
            String factoryUuid,
            List<AnalystCustomFieldDto> analystCustomFieldDtos
    ) throws MiningDataProviderException {

        // computeIfAbsent inserts an empty list into the caller's map when the record type has no
        // entry, so the map must accept insertions, and later lookups for that uuid see the empty
        // list.
        List<MiningUserSelectedField> selectedFields =
                dataSourceUuidToSelectedFields.computeIfAbsent(dataSourceUuid, k -> new ArrayList<>());

        return miningDataProviderRegistry.getFieldInfosForMiningDataProvider(
                factoryUuid, dataSourceUuid, companionDataSourceUuid, selectedFields, analystCustomFieldDtos
        );

    }

    /**
     * Used by startMiningLoadJob after the load call returns, and saves immediately.
     */
    private void updateSyncStatus(MiningProcess miningProcess) throws AppianException {
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_IN_PROGRESS);
        miningProcessService.update(miningProcess);
    }

    /**
     * Package-visible factory; the log id is seeded with the in-progress marker, which
     * getMiningLogId treats as no log.
     */
    MiningProcess createMiningProcess(
            String miningProcessUuid,
            String businessProcessName,
            String businessProcessDescription,
            List<MiningProcessProvider> providers,
            Set<DataFabricDependencyEntity> miningProcessDependencies) {

        return new MiningProcess(
                miningProcessUuid,
                EXTERNAL_LOG_ID_IN_PROGRESS_MARKER,
                businessProcessName,
                businessProcessDescription,
                providers,
                miningProcessDependencies
        );
    }

    /**
     * Analyst DTOs are keyed by uuid and looked up by each info's field path, so a custom field's
     * info carries its uuid as path. Matched DTOs take the info's semantic; unmatched infos become
     * ordinary fields with optional name and description overrides. Example: DTOs A and B with
     * infos for A and path x process A with its info's semantic, add x, then process B with the
     * semantic derived from the DTO itself.
     */
    private void addDatasetFieldsToMiningProcessProvider(
            MiningProcessProvider miningProcessProvider,
            List<MiningDataFieldInfo> miningDataFieldInfos,
            List<AnalystCustomFieldDto> analystCustomFieldDtos,
            ImmutableDictionary fieldPathToFieldNameOverrideDictionary,
            ImmutableDictionary fieldPathToDescriptionOverrideDictionary) {

        // map: uuid of custom field -> DTO (coming from design)
        Map<String, AnalystCustomFieldDto> analystCustomFieldDtoMap = buildMapUuidToAnalystCustomField(analystCustomFieldDtos);
        // Works on a copy, so removing matched DTOs leaves the caller's list unchanged.
        List<AnalystCustomFieldDto> updatedAnalystCustomFields = new ArrayList<>(analystCustomFieldDtos);
        for (MiningDataFieldInfo miningDataFieldInfo : miningDataFieldInfos) {
            AnalystCustomFieldDto analystCustomFieldDto = analystCustomFieldDtoMap.get(miningDataFieldInfo.getFieldPath());

            if (analystCustomFieldDto != null) {
                updatedAnalystCustomFields.remove(analystCustomFieldDto);
                processAnalystCustomField(miningProcessProvider, analystCustomFieldDto,
                        miningDataFieldInfo.getSemantic().getSemanticType());
            } else {
                // default handling - not a analyst custom field
                miningProcessProvider.addOrReplaceMiningProcessFieldByPathUuid(
                        miningDataFieldInfo.getFieldPath(),
                        miningDataFieldInfo.getSemantic().getSemanticType(),
                        miningDataFieldInfo.getDataSourceUuid(),
                        fieldPathToFieldNameOverrideDictionary,
                        fieldPathToDescriptionOverrideDictionary
                );
            }
        }

        // process the remaining analyst custom fields that didn't get processed using
        // `miningDataFieldInfos` (these possibly have valid/invalid semantic assigned)
        if (!updatedAnalystCustomFields.isEmpty()) {
            updatedAnalystCustomFields.forEach(analystCustomField ->
                    processAnalystCustomField(miningProcessProvider,
                            analystCustomField, MiningDataUtils.getCustomFieldSemantic(analystCustomField).getSemanticType()));
        }
    }

    /**
     * Returns an empty map for no DTOs; two DTOs sharing a uuid make toMap throw
     * IllegalStateException.
     */
    private Map<String, AnalystCustomFieldDto> buildMapUuidToAnalystCustomField(List<AnalystCustomFieldDto> analystCustomFieldDtos) {
        if (analystCustomFieldDtos.isEmpty()) {
            return Collections.emptyMap();
        }
        return analystCustomFieldDtos.stream()
                .collect(Collectors.toMap(AnalystCustomFieldDto::getUuid, Function.identity()));
    }

    /**
     * Builds the custom field metadata from the DTO and hands it, with uuid, semantic, display
     * name and description, to the provider, which creates or updates the field keyed by that
     * uuid.
     */
    void processAnalystCustomField(
            MiningProcessProvider miningProcessProvider,
            AnalystCustomFieldDto analystCustomFieldDto,
            MiningDataSemanticType semanticType
    ) {
        DatasetCustomFieldInfoEntity customFieldInfo = createDatasetCustomFieldFromAnalystCustomFieldDto(analystCustomFieldDto);
        miningProcessProvider.createOrUpdateMiningProcessFieldForCustomField(
                analystCustomFieldDto.getUuid(), semanticType, customFieldInfo,
                analystCustomFieldDto.getDisplayName(),
                analystCustomFieldDto.getDescription());
    }

    /**
     * Analyst custom fields are excluded because they reach the registry separately as DTOs. Each
     * remaining field becomes a selection with its path, display name, semantic, timestamp type
     * and description.
     */
    private List<MiningUserSelectedField> getUserSelectedFields(MiningProcessProvider processProvider) {
        String rootRecordTypeUuid = processProvider.getDataset().getRootRecordTypeUuid();
        return processProvider.getMiningProcessFields().stream()
                .filter(miningProcessField -> miningProcessField.getDatasetField().getDatasetCustomFieldInfo() == null)
                .map(miningProcessField ->
                        MiningUserSelectedField.miningUserSelectedField(
                                miningProcessField.getDatasetField().getFieldPath(),
                                miningProcessField.getDatasetField().getDisplayName(),
                                miningProcessField.getSemantic(),
                                getTimestampSemanticFieldType(rootRecordTypeUuid, miningProcessField),
                                miningProcessField.getDatasetField().getDescription()
                        )
                ).collect(Collectors.toList());
    }

    /**
     * Non-timestamp semantics get null. For timestamps the record field type is looked up from the
     * root record type, following a slash-separated relationship path when present; example: a
     * path a/b is passed as the list [a, b]. A field that cannot be resolved also gives null.
     */
    private Type getTimestampSemanticFieldType(String rootRecordTypeUuid, MiningProcessField miningProcessField) {
        MiningDataSemanticType semantic = miningProcessField.getSemantic();
        if (!semantic.isTimestamp()) {
            return null;
        }
        final DatasetFieldEntity datasetField = miningProcessField.getDatasetField();
        final String relPathFromRoot = datasetField.getRelPathFromRoot();
        final boolean hasRelationshipPath = !Strings.isNullOrEmpty(relPathFromRoot);
        final RecordFieldData recordFieldData = recordFieldDataSupplier.getRecordFieldData(datasetField.getRecordFieldUuid(),
                rootRecordTypeUuid,
                hasRelationshipPath ? Arrays.asList(relPathFromRoot.split("/")) : null,
                null);
        return recordFieldData == null ? null : recordFieldData.getType();
    }

    // Also `validateAnalystFields` here to make sure all fields are good (i.e. .not broken)
    List<AnalystCustomFieldDto> getAnalystFieldDtosAndValidate(MiningProcessProvider processProvider) {
        // A null provider yields an empty list, so callers can pass an absent case or event
        // provider. Validation uses a freshly built top-level expression environment on each call.
        if (processProvider == null) {
            return Collections.emptyList();
        }

        Set<MiningProcessField> miningProcessFields = processProvider.getMiningProcessFields();
        List<AnalystCustomFieldDto> analystCustomFieldDtos = MiningDataUtils.convertMiningProcessFieldToDto(
                miningProcessFields, processProvider.getDataset().getRootRecordTypeUuid());

        ExpressionEnvironment expressionEnvironment = AppianScriptContextBuilder.init()
                .buildTop().getExpressionEnvironment();
        ValidateAnalystCustomFields.validateAnalystFields(
                literalStorageTypeFactory, analystCustomFieldDtos, expressionEnvironment);
        return analystCustomFieldDtos;
    }

    /**
     * Ids that are null or negative become null in the entity; example: -1 gives null, 42 stays
     * 42. The default value is stored as its string form.
     */
    private static DatasetCustomFieldInfoEntity createDatasetCustomFieldFromAnalystCustomFieldDto(
            AnalystCustomFieldDto analystCustomFieldDto) {

        Long analystCustomFieldId = analystCustomFieldDto.getId();
        analystCustomFieldId = analystCustomFieldId != null && analystCustomFieldId >= 0
                ? analystCustomFieldId : null;

        return new DatasetCustomFieldInfoEntity.DatasetCustomFieldInfoBuilder()
                .id(analystCustomFieldId)
                .defaultValue(analystCustomFieldDto.getDefaultValue().toString())
                .expression(analystCustomFieldDto.getExpression())
                .fieldTemplateType(analystCustomFieldDto.getFieldTemplateType())
                .returnType(analystCustomFieldDto.getReturnType())
                .build();
    }

    /**
     * Lets callers mark failure on a process that may not have been loaded; null is ignored.
     */
    public void setStatusToFailedIfNotNull(MiningProcess miningProcess) throws AppianException {
        if (miningProcess != null) {
            setStatusToFailed(miningProcess);
        }
    }

    /**
     * Records failure time through getCurrentTimeMs and the user from the current security
     * context, then saves; earlier success fields are kept.
     */
    private void setStatusToFailed(MiningProcess miningProcess) throws AppianException {
        miningProcess.setSyncStatus(MiningSyncStatus.SYNC_FAILED);
        miningProcess.setFailedUpdateMs(getCurrentTimeMs());
        miningProcess.setFailedUpdateByUserUuid(securityContextProvider.get().getUserUuid());
        miningProcessService.update(miningProcess);
    }

    /**
     * Package-visible so the clock can be replaced by overriding.
     */
    Long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * Reloads the process by the id in the message and resumes post-processing with the job's
     * flags, log id and start date; failures come out as IllegalStateException from
     * resumeCreateOrUpdateAfterFinishedLoadJob.
     */
    @Override
    public void onAsyncJobFinished(AsyncMiningJobPollingInfo message, Date asyncStartDate, String eventLogId) throws Exception {
        var miningProcess = miningProcessService.getById(message.miningProcessId());
        resumeCreateOrUpdateAfterFinishedLoadJob(
                eventLogId,
                miningProcess,
                message.isForUpdate(),
                message.userUuidForAudit(),
                message.customFieldRequestSerialized(),
                message.asyncMiningJobId(),
                asyncStartDate);
    }

}

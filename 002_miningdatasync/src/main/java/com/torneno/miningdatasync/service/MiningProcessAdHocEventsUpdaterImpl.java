/*
 * When a feature toggle, the ProcessHQ AI setting and the current Bedrock region all allow it,
 * this fetches the event class names of the process's log and sends them through a generation
 * pipeline. The names that come back are stored as ad-hoc events on the activity field, which is
 * the field with ACTION semantic, and on the mining process. Events already saved for the same
 * activity field are kept as they are. If the activity field has changed, the old field's events
 * are cleared instead. Any exception is caught and logged at debug level, so the caller never sees
 * a failure from this step.
 */
package com.torneno.miningdatasync.service;

import com.appian.copilot.consumer.configuration.RegionConfiguration;
import com.torneno.features.FeatureToggleClient;
import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.TextPipelineData;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.PipelineStatus;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessAdHocEvent;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.suite.cfg.ProcessHqConfiguration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class MiningProcessAdHocEventsUpdaterImpl implements MiningProcessAdHocEventsUpdater {

    private static final Logger LOG = Logger.getLogger(MiningProcessAdHocEventsUpdaterImpl.class);
    /**
     * The task id is this prefix followed by the process id, so process 42 gets
     * "AD-HOC-EVENTS-TASK-ID-42".
     */
    private static final String TASK_ID_PREFIX = "AD-HOC-EVENTS-TASK-ID-";

    private transient final MiningRequestServiceHandler miningRequestServiceHandler;
    private transient final FeatureToggleClient featureToggleClient;
    private transient final GenerationPipeline<PipelineData<String[], Void>> generationPipeline;
    private transient final ProcessHqConfiguration processHqConfiguration;
    private transient final RegionConfiguration regionConfiguration;

    public MiningProcessAdHocEventsUpdaterImpl(MiningRequestServiceHandler miningRequestServiceHandler,
                                               FeatureToggleClient featureToggleClient,
                                               GenerationPipeline<PipelineData<String[], Void>> generationPipeline,
                                               ProcessHqConfiguration processHqConfiguration,
                                               RegionConfiguration regionConfiguration) {
        this.miningRequestServiceHandler = miningRequestServiceHandler;
        this.featureToggleClient = featureToggleClient;
        this.generationPipeline = generationPipeline;
        this.processHqConfiguration = processHqConfiguration;
        this.regionConfiguration = regionConfiguration;
    }

    @Override
    public void updateMiningProcess(MiningProcess miningProcess, MiningProcessProvider eventMiningProcessProvider) {
        // Exceptions from any step end here, for example when the provider has no ACTION field or
        // a result cast fails. They are logged only at debug level and the method then returns
        // normally.
        try {
            updateMiningProcessInternal(miningProcess, eventMiningProcessProvider);
        }
        catch (Exception e) {
            String message = String.format("Failed to generate ad hoc events with miningProcessId %d", miningProcess.getId());
            LOG.debug(message, e);
        }
    }

    private void updateMiningProcessInternal(MiningProcess miningProcess, MiningProcessProvider eventMiningProcessProvider) {
        // All three conditions must hold. The last one checks that the current Bedrock region is
        // in the supported list; otherwise nothing on the process or its fields is touched.
        if (featureToggleClient.isFeatureEnabled("ae.process-setup.ad-hoc-recommendations")
                && processHqConfiguration.isProcessHqAiFeaturesEnabled()
                && regionConfiguration.getSupportedBedrockRegions().contains(regionConfiguration.getCurrentBedrockRegion())) {
            // The list is empty when the event fetch fails or the pipeline does not complete. In
            // that case only events kept from the same activity field remain in the result.
            List<String> outliers = aiGenerateAdHocEvents(miningProcess);
            MiningProcessField activityMiningProcessField = getActivityField(eventMiningProcessProvider);
            MiningProcessField previousAdHocEventField = getPreviousAdHocEventField(eventMiningProcessProvider);
            Set<MiningProcessAdHocEvent> miningProcessAdHocEvents = createAdHocEventSet(outliers, miningProcess, activityMiningProcessField, previousAdHocEventField);

            // The same set instance is assigned to both the activity field and the process, so
            // they hold the same events.
            activityMiningProcessField.setMiningProcessAdHocEvents(miningProcessAdHocEvents);
            miningProcess.setMiningProcessAdhocEvents(miningProcessAdHocEvents);
        }
    }

    private List<String> aiGenerateAdHocEvents(MiningProcess miningProcess) {
        // An empty FilterSet is passed, so no filter is set on this request.
        ProcessMiningClientResult processMiningClientResult = miningRequestServiceHandler.fetchEventClasses(miningProcess.getLogId(), new FilterSet());
        if (!processMiningClientResult.isSuccess()) {
            return Collections.emptyList();
        }
        // The runtime value is cast to String[]. A result of another type throws
        // ClassCastException, which updateMiningProcess catches.
        String[] eventNames = (String[]) processMiningClientResult.getResult().getRuntimeValue().getValue();
        PipelineData<String[], Void> requestData = createRequestPipelineData(miningProcess, eventNames);
        ResultPipelineData<?, ?> responseData = generationPipeline.execute(requestData);
        if (responseData.getPipelineStatus() == PipelineStatus.COMPLETED) {
            // The content is cast to Set<String> and copied into a list, so the order follows the
            // set's iteration order.
            return new ArrayList<>((Set<String>) responseData.getContent());
        } else {
            // For any status other than COMPLETED, the content is logged as the error message.
            LOG.debug("Not able to generate mining process ad-hoc events for mining process id " + miningProcess.getId()
                    + "; the generation finished with the status '" + responseData.getPipelineStatus().name() + "' and the error message : "
                    + responseData.getContent());
            return Collections.emptyList();
        }
    }

    @VisibleForTesting
    public static PipelineData<String[], Void> createRequestPipelineData(MiningProcess miningProcess, String[] eventNames) {
        String taskId = TASK_ID_PREFIX + miningProcess.getId();
        return (PipelineData) new TextPipelineData(eventNames, "AdHocEventsSuggestions", taskId);
    }

    /**
     * Returns the first field with ACTION semantic in the set's iteration order, or null when
     * there is none.
     */
    private MiningProcessField getActivityField(MiningProcessProvider eventMiningProcessProvider) {
        Set<MiningProcessField> miningProcessFields = eventMiningProcessProvider.getMiningProcessFields();
        for (MiningProcessField miningProcessField : miningProcessFields) {
            if (miningProcessField.getSemantic() == MiningDataSemanticType.ACTION) {
                return miningProcessField;
            }
        }
        return null;
    }

    /**
     * Events are keyed by event name, so each name appears at most once in the result.
     */
    private Set<MiningProcessAdHocEvent> createAdHocEventSet(List<String> outliers,
                                                             MiningProcess miningProcess,
                                                             MiningProcessField currentActivityField,
                                                             MiningProcessField previousAdHocEventField) {
        Map<String, MiningProcessAdHocEvent> miningProcessAdHocEvents = new HashMap<>();

        // With no previous field, for example on the first run, existing process events are
        // neither kept nor cleared; only new outliers are added.
        if (previousAdHocEventField != null) {
            String newActivityFieldUuid = currentActivityField.getDatasetField().getUuid();
            String oldActivityFieldUuid = previousAdHocEventField.getDatasetField().getUuid();

            // When the field is unchanged, the saved events are kept and a generated name never
            // replaces them. For example, saved {A} and outliers [A, B] give the saved A plus a
            // new B.
            if (newActivityFieldUuid.equals(oldActivityFieldUuid)) {
                for (MiningProcessAdHocEvent miningProcessAdhocEvent : miningProcess.getMiningProcessAdhocEvents()) {
                    miningProcessAdHocEvents.put(miningProcessAdhocEvent.getEventName(), miningProcessAdhocEvent);
                }
            } else {
                //the activity field has changed, remove the old ad-hoc events from the set
                previousAdHocEventField.setMiningProcessAdHocEvents(ImmutableSet.of());
            }
        }

        for (String outlier : outliers) {
            if (!miningProcessAdHocEvents.containsKey(outlier)) {
                // New events link the process and the current activity field, with false as the
                // third constructor argument.
                miningProcessAdHocEvents.put(outlier, new MiningProcessAdHocEvent(miningProcess, currentActivityField, false, outlier));
            }
        }

        // The map's values are copied into a new set.
        return miningProcessAdHocEvents.values().stream().collect(Collectors.toSet());
    }

    /**
     * Returns the first field whose ad-hoc event set is non-empty, or null when no field has any.
     */
    private MiningProcessField getPreviousAdHocEventField(MiningProcessProvider eventMiningProcessProvider) {
        Set<MiningProcessField> miningProcessFields = eventMiningProcessProvider.getMiningProcessFields();
        for (MiningProcessField miningProcessField : miningProcessFields) {
            Set<MiningProcessAdHocEvent> adHocEvents = miningProcessField.getMiningProcessAdHocEvents();

            //if there are any ad hoc events associated with the field we can assume this field was the old activity field
            if (adHocEvents != null && !adHocEvents.isEmpty()) {
                return miningProcessField;
            }
        }
        return null;
    }
}

/*
 * Writes mining data out as documents for debugging. getApplicationIdFromRecordUuid finds the
 * application that depends on a record type and returns its id or null.
 * logAndWriteMiningDataForDebugging takes such an id and saves the provider's data as a CSV
 * document and its semantics as JSON in a text document, both in the system temporary documents
 * folder. When the id is not null, each document is also added to that application. The CSV write
 * runs through MiningQueryWithMetricLogging, keyed by the process UUID and the provider's type.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.portable.collections.ImmutableSet;
import com.torneno.ix.Type;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.miningdatasync.service.MiningQueryWithMetricLogging;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.applications.ApplicationService;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.knowledge.Document;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;

public class ProcessMiningDataLoggerImpl implements ProcessMiningDataLogger {
    private final LegacyServiceProvider legacyServiceProvider;
    private final ApplicationService applicationService;
    private final DesignObjectSearchService designObjectSearchService;

    private final MiningQueryWithMetricLogging miningQueryWithMetricLogging;

    public ProcessMiningDataLoggerImpl(LegacyServiceProvider legacyServiceProvider,
                                       ApplicationService applicationService,
                                       DesignObjectSearchService designObjectSearchService,
                                       MiningQueryWithMetricLogging miningQueryWithMetricLogging) {
        this.legacyServiceProvider = legacyServiceProvider;
        this.applicationService = applicationService;
        this.designObjectSearchService = designObjectSearchService;
        this.miningQueryWithMetricLogging = miningQueryWithMetricLogging;
    }

    /**
     * Returns null in three cases: no dependent application is found, its UUID is null, or the
     * application lookup throws, which is logged as an error. If several applications depend on
     * the record type, the one returned depends on the set's iteration order.
     */
    @Override
    public Long getApplicationIdFromRecordUuid(String rtdUuid, Logger logger) {
        // First we check to see if this RTD is dependent on any applications
        final Set<TypedUuid> applicationDependents = designObjectSearchService.getUniqueDependentsFiltered(
                TypedUuid.getTypedUuids(IaType.RECORD_TYPE, ImmutableSet.ofArray(rtdUuid)),
                ImmutableSet.ofArray(IaType.APPLICATION));
        final Optional<TypedUuid> optionalTypedUuid = applicationDependents.stream().findFirst();
        if (!optionalTypedUuid.isPresent()) {
            return null;
        }
        final String applicationUuid = optionalTypedUuid.get().getUuid();
        if (applicationUuid == null) {
            return null;
        }
        // Look up the application by its UUID to get its ID
        final Long applicationId;
        try {
            Application application = applicationService.getApplicationByUuid(applicationUuid);
            applicationId = application.getId();
        } catch (Exception ex) {
            logger.error("An error occurred when trying to retrieve the application with uuid {}", applicationUuid, ex);
            return null;
        }
        return applicationId;
    }

    @Override
    public void logAndWriteMiningDataForDebugging(MiningDataProvider miningDataProvider, String providerType, Long appId, Logger logger, String miningProcessUuid) {
        final String sourceUuid = miningDataProvider.getDataSourceUuid();
        // Source UUID abc with provider type Events yields a CSV named abc - Events and a text
        // document named abc - Events Semantics. The CSV is written first, so a failure there
        // throws before the semantics are written or logged.
        writeDataFromProviderAsCsv(miningDataProvider, sourceUuid + " - " + providerType, appId, miningProcessUuid);
        final MiningDataSemanticJsonGenerator semanticsJsonGenerator = new MiningDataSemanticJsonGenerator(miningDataProvider.getSemantics());
        final String semanticsJson = semanticsJsonGenerator.toJson();
        writeToSemanticDocument(semanticsJson, sourceUuid + " - " + providerType + " Semantics", appId);
        // The full semantics JSON goes to the debug log only after its document has been saved.
        logger.debug(semanticsJson);
    }

    private void writeDataFromProviderAsCsv(MiningDataProvider miningDataProvider, String name, Long appId, String miningProcessUuid) {
        // The temporary folder's id is looked up by its fixed UUID on every call.
        final Long temporaryFolderId = legacyServiceProvider.getContentService().getIdByUuid("SYSTEM_FOLDER_TEMPORARY_DOCS");
        // The write produces no value, so the supplier returns null; an empty map is passed as
        // performQuery's last argument.
        miningQueryWithMetricLogging.performQuery(miningProcessUuid, miningDataProvider.getType(), () -> {
            CsvMiningDataWriter csvMiningDataWriter = new CsvMiningDataWriter(miningDataProvider);
            writeIndividualCsvDocument(name, temporaryFolderId, csvMiningDataWriter, applicationService, appId);
            return null;
        }, new HashMap<>());
    }

    private void writeIndividualCsvDocument(String documentName, Long temporaryFolderId, CsvMiningDataWriter csvMiningDataWriter,
                                                   ApplicationService applicationService, Long appId) {
        // Try-with-resources closes the upload stream on every path; the content id and current
        // version are read while the stream is still open.
        try (ContentUploadOutputStream cs = legacyServiceProvider.getContentService()
                .uploadDocument(new Document(temporaryFolderId, documentName, "csv"), ContentConstants.UNIQUE_NONE)) {
            csvMiningDataWriter.writeTo(cs);
            final long docId = cs.getContentId();
            Content document = legacyServiceProvider.getContentService().getVersion(docId, ContentConstants.VERSION_CURRENT);
            // A record type of no application leaves the document in the temporary folder only.
            if (appId != null) {
                // Each document addition loads and saves the application separately, so one
                // debugging run saves it twice, once for the CSV and once for the semantics
                // document.
                Application application = applicationService.getApplication(appId);
                application.addObjectsByType(Type.CONTENT, new String[]{ document.getUuid() });
                applicationService.save(application);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors writeIndividualCsvDocument, but writes the JSON string as UTF-8 bytes into a txt
     * document instead of delegating to CsvMiningDataWriter.
     */
    private void writeToSemanticDocument(String jsonToWrite, String name, Long appId) {
        final Long temporaryFolderId = legacyServiceProvider.getContentService().getIdByUuid("SYSTEM_FOLDER_TEMPORARY_DOCS");
        try (ContentUploadOutputStream cs = legacyServiceProvider.getContentService()
                .uploadDocument(new Document(temporaryFolderId, name, "txt"), ContentConstants.UNIQUE_NONE)) {
            cs.write(jsonToWrite.getBytes(StandardCharsets.UTF_8));
            final long docId = cs.getContentId();
            Content document = legacyServiceProvider.getContentService().getVersion(docId, ContentConstants.VERSION_CURRENT);
            if (appId != null) {
                Application application = applicationService.getApplication(appId);
                application.addObjectsByType(Type.CONTENT, new String[]{ document.getUuid() });
                applicationService.save(application);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Wires the mining process data layer as Spring beans: the process, field alert and ad hoc event
 * DAOs, the services built over them, the data steward access validator, the security audit log
 * and the filters deserializer. Beans are linked by parameter type, so MiningProcessService draws
 * in the process DAO, the validator and the audit log, and both the field alert and ad hoc event
 * services in turn take that service. Spring derives the creation order from these dependencies,
 * not from the order of the methods.
 */
package com.torneno.miningdatasync.data;

import com.torneno.common.config.AppianPersistenceSpringConfig;
import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.fromjson.FromJsonSpringConfig;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.miningdatasync.logging.MiningProcessSecurityAuditLog;
import com.torneno.miningdatasync.logging.MiningProcessSecurityAuditLogger;
import com.torneno.miningdatasync.service.MiningLoadJobApiHelper;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializer;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializerImpl;
import com.torneno.miningdatasync.service.ProcessMiningApiSpringConfig;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.changelog.RoleMapStringFormatterProvider;
import com.torneno.security.changelog.SecurityAuditSpringConfig;
import com.torneno.security.user.service.KdbRdbmsIdBinder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Parameters such as DaoContext, KdbRdbmsIdBinder, SecurityContextProvider, SecurityEscalator,
 * RecordTypeDefinitionService, RoleMapStringFormatterProvider, FeatureToggleClient,
 * FromJson19r3Function and MiningLoadJobApiHelper are not declared in this class, so the context
 * must supply them alongside these imported configurations.
 */
@Import({
        FromJsonSpringConfig.class,
        AppianPersistenceSpringConfig.class,
        EngFeatureTogglesSpringConfig.class,
        PersistenceSpringConfig.class,
        ProcessMiningApiSpringConfig.class,
        RecordCommonSpringConfig.class,
        SecurityAuditSpringConfig.class,
        SecurityContextHelperSpringConfig.class,
        SecuritySpringConfig.class
})
@Configuration
public class MiningProcessServiceSpringConfig {

    // The DAO takes the filters deserializer bean declared at the bottom of this class, so
    // building the DAO also builds that deserializer over FromJson19r3Function.
    @Bean
    MiningProcessDao miningProcessDao(DaoContext daoContext,
                                      KdbRdbmsIdBinder kdbRdbmsIdBinder,
                                      MiningProcessFiltersDeserializer miningProcessFiltersDeserializer) {
        return new MiningProcessDaoHbImpl(daoContext, kdbRdbmsIdBinder, miningProcessFiltersDeserializer);
    }

    @Bean
    MiningProcessSecurityAuditLog miningProcessSecurityAuditLog(RoleMapStringFormatterProvider roleMapStringFormatterProvider) {
        return new MiningProcessSecurityAuditLog(roleMapStringFormatterProvider);
    }

    // The validator parameter uses the raw DataStewardAccessValidator type and is matched by type
    // to the generic bean declared below.
    @Bean
    MiningProcessService miningProcessService(MiningProcessDao miningProcessDao,
                                              KdbRdbmsIdBinder kdbRdbmsIdBinder,
                                              SecurityContextProvider scp,
                                              MiningLoadJobApiHelper miningLoadJobApiHelper,
                                              DataStewardAccessValidator dataStewardAccessValidator,
                                              MiningProcessSecurityAuditLog miningProcessSecurityAuditLog,
                                              FeatureToggleClient featureToggleClient) {
        // The audit logger is not a bean: it is created here around the shared audit log bean and
        // reaches the rest of the code only through this service.
        MiningProcessSecurityAuditLogger miningProcessSecurityAuditLogger = new MiningProcessSecurityAuditLogger(miningProcessSecurityAuditLog);
        return new MiningProcessServiceImpl(miningProcessDao, kdbRdbmsIdBinder, scp, miningLoadJobApiHelper, dataStewardAccessValidator, miningProcessSecurityAuditLogger, featureToggleClient);
    }

    // Typed on SupportsReadOnlyReplicatedRecordType; the validator gets the security escalator,
    // record type definitions, security context and id binder.
    @Bean
    DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator(SecurityEscalator securityEscalator,
                                                                                                RecordTypeDefinitionService recordTypeDefinitionService,
                                                                                                SecurityContextProvider scp,
                                                                                                KdbRdbmsIdBinder kdbRdbmsIdBinder) {
        return new DataStewardAccessValidatorImpl(securityEscalator, recordTypeDefinitionService, scp, kdbRdbmsIdBinder);
    }

    @Bean
    MiningProcessFieldAlertDao miningProcessFieldAlertDao(DaoContext daoContext) {
        return new MiningProcessFieldAlertDaoHbImpl(daoContext);
    }

    // The field alert service receives the MiningProcessService bean, which it uses for the
    // privilege check and the process lookup before deleting alerts.
    @Bean
    MiningProcessFieldAlertService miningProcessFieldAlertService(MiningProcessFieldAlertDao miningProcessFieldAlertDao,
                                                                  MiningProcessService miningProcessService) {
        return new MiningProcessFieldAlertServiceImpl(miningProcessFieldAlertDao, miningProcessService);
    }

    @Bean
    MiningProcessAdHocEventDao miningProcessAdHocEventDao(DaoContext daoContext) {
        return new MiningProcessAdHocEventDaoHbImpl(daoContext);
    }

    // Follows the same pattern as the field alert pair: its own DAO plus the shared
    // MiningProcessService bean.
    @Bean
    MiningProcessAdHocEventService miningProcessAdHocEventService(MiningProcessAdHocEventDao miningProcessAdHocEventDao,
                                                                  MiningProcessService miningProcessService) {
        return new MiningProcessAdHocEventServiceImpl(miningProcessAdHocEventDao, miningProcessService);
    }

    @Bean
    MiningProcessFiltersDeserializer miningProcessFiltersDeserializer(FromJson19r3Function fromJsonFunction) {
        return new MiningProcessFiltersDeserializerImpl(fromJsonFunction);
    }

}

/*
 * Spring configuration that builds the mining data sync script functions and publishes them as one
 * FunctionSupplier keyed by each function's FN_ID. The imported configurations provide the
 * collaborators that the bean methods ask for as parameters, such as the literal storage type
 * factory, MiningProcessService, RecordTypeFactory and TypeService. Spring resolves these by type,
 * so every function bean exists before miningDataSyncFunctions assembles the map. The three
 * validation functions built here take only the shared literal storage type factory and keep no
 * state between calls beyond it.
 */
package com.torneno.miningdatasync.function;

import com.torneno.common.config.EncryptionSpringConfig;
import com.torneno.common.crypto.CryptoSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.datafabricdependency.DataFabricDependencyServiceSpringConfig;
import com.torneno.datafabricdependency.function.GetDataFabricDependenciesByRecordTypeUuidFunction;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.features.EngFeatureToggleConfiguration;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.service.GetVisibleMiningProcessDependencies;
import com.torneno.miningdatasync.service.ProcessMiningApiSpringConfig;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import com.torneno.record.RecordSpringConfig;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.sources.cfg.RecordSourceFieldToDtoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
  CryptoSpringConfig.class,

  // Data fabric recordType dependency services
  DataFabricDependencyServiceSpringConfig.class,

  EncryptionSpringConfig.class,

  EngFeatureToggleConfiguration.class,

  // MiningProcessService
  MiningProcessServiceSpringConfig.class,

  LiteralObjectReferenceSpringConfig.class,

  ProcessMiningApiSpringConfig.class,

  // Gets RecordTypeFactory
  RecordSpringConfig.class,

  // Gets TypeService
  TypeSpringConfig.class
})
public class MiningDataSyncFunctionsSpringConfig {

  @Bean
  public GetAnalystCustomFieldsForMiningProcessFunction getAnalystCustomFieldsForMiningProcess(
      PortableLiteralStorageTypeFactory literalStorageTypeFactory, MiningProcessService miningProcessService,
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
    return new GetAnalystCustomFieldsForMiningProcessFunction(literalStorageTypeFactory, miningProcessService,
        dataStewardPrivilegeEscalator);
  }

  @Bean
  public GetAutomationFieldNameFunction getAutomationFieldNameFunction(MiningProcessService miningProcessService,
      AutomationFieldHelper automationFieldHelper) {
    return new GetAutomationFieldNameFunction(miningProcessService, automationFieldHelper);
  }

  // ValidateAnalystCustomFieldReferences, ValidateAnalystCustomFields and
  // IsAnalystCustomFieldReferenceValid all receive the same literal storage type factory. Each
  // uses it to build RecordField instances when it checks field references.
  @Bean
  public ValidateAnalystCustomFieldReferences validateAnalystCustomFieldReferences(
      PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    return new ValidateAnalystCustomFieldReferences(literalStorageTypeFactory);
  }

  @Bean
  public ValidateAnalystCustomFields validateAnalystCustomFields(
      PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    return new ValidateAnalystCustomFields(literalStorageTypeFactory);
  }

  @Bean
  public IsAnalystCustomFieldReferenceValid isAnalystCustomFieldReferenceValid(
      PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
    return new IsAnalystCustomFieldReferenceValid(literalStorageTypeFactory);
  }

  // The method name differs from the returned type, so the bean is named
  // getFieldFromRelationshipPathFunction. Injection by type, as in miningDataSyncFunctions below,
  // is unaffected, but a lookup by name must use that method name.
  @Bean
  public GetFieldReferenceInfoFunction getFieldFromRelationshipPathFunction(RecordTypeFactory recordTypeFactory,
      TypeService typeService, RelationshipServiceFactory relationshipServiceFactory,
      RecordSourceFieldToDtoConverter recordSourceFieldToDtoConverter) {
    return new GetFieldReferenceInfoFunction(recordTypeFactory, typeService, relationshipServiceFactory,
        recordSourceFieldToDtoConverter);
  }

  // This function has no dependencies and is built with its no-argument constructor.
  @Bean
  public GetReferencedFieldsForAnalystCustomField getReferencedFieldsForAnalystCustomField() {
    return new GetReferencedFieldsForAnalystCustomField();
  }

  // Exposed as a standalone bean; it is not one of the functions placed in the supplier map below.
  @Bean
  public GetVisibleMiningProcessDependencies getMiningProcessDependencies(
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator, MiningProcessService miningProcessService,
      DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator,
      GetDataFabricDependenciesByRecordTypeUuidFunction getDataFabricDependenciesByRecordTypeUuidFunction) {
    return new GetVisibleMiningProcessDependencies(dataStewardPrivilegeEscalator, miningProcessService,
        dataStewardAccessValidator, getDataFabricDependenciesByRecordTypeUuidFunction);
  }

  // Collects the function beans into a single supplier. A new function needs both its own bean
  // method and a parameter and entry here to become part of this supplier.
  @Bean
  public FunctionSupplier miningDataSyncFunctions(
      GetAnalystCustomFieldsForMiningProcessFunction getAnalystCustomFieldsForMiningProcess,
      GetAutomationFieldNameFunction getAutomationFieldNameFunction,
      ValidateAnalystCustomFieldReferences validateAnalystCustomFieldReferences,
      ValidateAnalystCustomFields validateAnalystCustomFields,
      IsAnalystCustomFieldReferenceValid isAnalystCustomFieldReferenceValid,
      GetFieldReferenceInfoFunction getFieldFromRelationshipPathFunction,
      GetReferencedFieldsForAnalystCustomField getReferencedFieldsForAnalystCustomField) {
    // ImmutableMap.Builder.build throws IllegalArgumentException when two entries share a key, so
    // each FN_ID put here must be distinct. The entries keep insertion order.
    ImmutableMap<Id, Function> functions =
        ImmutableMap.<Id, Function>builder()
            .put(GetAnalystCustomFieldsForMiningProcessFunction.FN_ID, getAnalystCustomFieldsForMiningProcess)
            .put(GetAutomationFieldNameFunction.FN_ID, getAutomationFieldNameFunction)
            .put(ValidateAnalystCustomFieldReferences.FN_ID, validateAnalystCustomFieldReferences)
            .put(ValidateAnalystCustomFields.FN_ID, validateAnalystCustomFields)
            .put(IsAnalystCustomFieldReferenceValid.FN_ID, isAnalystCustomFieldReferenceValid)
            .put(GetFieldReferenceInfoFunction.FN_ID, getFieldFromRelationshipPathFunction)
            .put(GetReferencedFieldsForAnalystCustomField.FN_ID, getReferencedFieldsForAnalystCustomField)
            .build();

    // The finished immutable map is handed to the supplier, which is built once when the Spring
    // context creates this bean.
    return new FunctionSupplier(functions);
  }
}

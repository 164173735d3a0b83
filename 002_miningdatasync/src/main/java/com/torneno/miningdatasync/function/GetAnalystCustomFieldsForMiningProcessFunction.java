/*
 * Expression function that takes one mining process UUID and returns the process's analyst custom
 * fields as a typed list of records. It first checks the caller's privileges for the process and
 * then loads its providers. Every provider that has fields has them converted to DTOs with that
 * provider's root record type UUID. The combined list is validated and then turned into records. A
 * null argument, a call made outside a context where a data steward can view record types, a
 * process that cannot be found, or missing privileges all yield an empty list of the same type
 * instead of an error.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.environment.ExpressionEnvironment;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.security.acl.Roles;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAnalystCustomFieldsForMiningProcessFunction extends Function {

  private static final Logger LOG = LoggerFactory
          .getLogger(GetAnalystCustomFieldsForMiningProcessFunction.class);
  private static final long serialVersionUID  = 1L;
  /**
   * The single keyword is registered in the constructor, so the function can be called with a
   * named argument.
   */
  private static final String[] KEYWORDS = new String[] {"miningProcessUuid"};
  private static final String FN_NAME = "getAnalystCustomFieldsForMiningProcess";
  /**
   * Blank final that is assigned in the static initializer further down.
   */
  public static final Id FN_ID;
  /**
   * Marked transient because Function is serializable (see serialVersionUID), and the injected
   * services are left out of the serialized form.
   */
  private final transient MiningProcessService miningProcessService;
  private final transient PortableLiteralStorageTypeFactory literalStorageTypeFactory;
  private final transient DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;


  public GetAnalystCustomFieldsForMiningProcessFunction(
      PortableLiteralStorageTypeFactory literalStorageTypeFactory,
      MiningProcessService miningProcessService,
      DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
    this.literalStorageTypeFactory = literalStorageTypeFactory;
    this.miningProcessService = miningProcessService;
    this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
    this.setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value,
      AppianScriptContext context) throws ScriptException {
    // Requires exactly one argument.
    super.check(value, 1, 1);
    // Both early exits return an empty list of the DTO type rather than null, so callers always
    // get a list.
    if (value[0].isNull() || !dataStewardPrivilegeEscalator
            .isInContextWhereDataStewardCanViewRecordTypes()) {
      return Type.getType(AnalystCustomFieldDtoConstants.QNAME).listOf()
              .valueOf(new Record[0]);
    }
    String miningProcessUuid = String.valueOf(value[0]);
    Set<MiningProcessProvider> miningProcessProviders;
    try {
      // The privilege check runs before the providers are fetched, so a caller without access
      // never reaches the data. Its failure lands in the catch below.
      miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(
              miningProcessUuid, Roles.MINING_PROCESS_ANALYST);
      miningProcessProviders = miningProcessService.getProcessProvidersByUuid(miningProcessUuid);
    } catch (MiningProcessNotFoundException |
             InsufficientPrivilegesException |
             ObjectNotFoundException e) {
      // Only these three exception types are logged and turned into an empty result. Any other
      // exception propagates to the caller.
      LOG.error("Cannot obtain MiningProcessProviders by the mining process uuid: " +
              miningProcessUuid, e);
      return Type.getType(AnalystCustomFieldDtoConstants.QNAME).listOf()
              .valueOf(new Record[0]);
    }
    List<AnalystCustomFieldDto> analystCustomFieldDtoList = new ArrayList<>();
    for (MiningProcessProvider miningProcessProvider : miningProcessProviders) {
      Set<MiningProcessField> miningProcessFieldsWithCustomFields =
              miningProcessProvider.getMiningProcessFields();
      // A provider with no fields adds nothing. The others are converted using their own dataset's
      // root record type UUID, so fields from different providers keep their own root type.
      if (!miningProcessFieldsWithCustomFields.isEmpty()) {
        analystCustomFieldDtoList.addAll(MiningDataUtils.convertMiningProcessFieldToDto(
            miningProcessFieldsWithCustomFields,
            miningProcessProvider.getDataset().getRootRecordTypeUuid()));
      }
    }
    // Validation runs once over the combined list from all providers, before any conversion to
    // records.
    validateFetchedAnalystCustomFields(analystCustomFieldDtoList, context.getExpressionEnvironment());
    // Each DTO becomes its Record value in list order, and the resulting array backs the returned
    // typed list.
    Record[] analystCustomFieldRecords = analystCustomFieldDtoList.stream()
            .map(analystCustomField -> analystCustomField.toValue().getValue())
            .toArray(Record[]::new);
    return Type.getType(AnalystCustomFieldDtoConstants.QNAME).listOf().valueOf(analystCustomFieldRecords);
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

  static {
    // A static initializer runs at class initialization whatever its position in the source, so
    // FN_ID is set before any instance exists.
    FN_ID = new Id(Domain.SYS, FN_NAME);
  }

  /**
   * Delegates to ValidateAnalystCustomFields, passing in the injected literal storage type
   * factory.
   */
  void validateFetchedAnalystCustomFields(List<AnalystCustomFieldDto> analystCustomFields,
                                          ExpressionEnvironment expressionEnvironment) {
    ValidateAnalystCustomFields.validateAnalystFields(
            literalStorageTypeFactory, analystCustomFields, expressionEnvironment);
  }
}

/*
 * Expression function that resolves a mining process's providers from one of three optional
 * identifiers: a numeric id, a UUID, or a log id. AutomationFieldHelper then picks a mining
 * process field from those providers, and the function returns that field's name in mining as a
 * string value. When no field is picked, the value is built from null.
 */
package com.torneno.miningdatasync.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.KeywordedFunctionHelper.KeywordedParamMap;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.utils.AutomationFieldHelper;

import java.util.Set;

public class GetAutomationFieldNameFunction extends Function {

  private static final long serialVersionUID = 1L;

  static final String FN_NAME = "getAutomationFieldName";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private final transient MiningProcessService miningProcessService;
  private final transient AutomationFieldHelper automationFieldHelper;
  /**
   * Built once in the constructor with all three keywords optional, so a call may pass any subset
   * of them. The check in eval enforces that at least one is present.
   */
  private final transient KeywordedFunctionHelper keywordHelper;

  private static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
  private static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";
  private static final String PARAM_MINING_PROCESS_LOG_ID = "miningProcessLogId";

  public GetAutomationFieldNameFunction(
      MiningProcessService miningProcessService,
      AutomationFieldHelper automationFieldHelper) {
    this.miningProcessService = miningProcessService;
    this.automationFieldHelper = automationFieldHelper;
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .optional(PARAM_MINING_PROCESS_ID)
        .optional(PARAM_MINING_PROCESS_UUID)
        .optional(PARAM_MINING_PROCESS_LOG_ID).build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {

    // Obtain the parameters specified in this function invocation.
    KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
    String miningProcessUuid = params.getString(PARAM_MINING_PROCESS_UUID);
    String miningProcessLogId = params.getString(PARAM_MINING_PROCESS_LOG_ID);

    // The UUID and log id count as absent when they are empty, and the id counts as absent when it
    // is null. If all three are absent, the call fails.
    if (miningProcessId == null && miningProcessUuid.isEmpty() && miningProcessLogId.isEmpty()) {
      throw new ScriptException(
          "Function requires a non-null value for 'miningProcessId' or 'miningProcessUuid'"
              + " or 'miningProcessLogId'");
    }
    Set<MiningProcessProvider> processProviders;
    try {
      // The UUID takes precedence, then the log id, then the numeric id. For example, an empty
      // UUID, an empty log id and id 42 lead to getProcessProviders(42), while a non-empty UUID
      // wins even when the other two are also given.
      processProviders = !miningProcessUuid.isEmpty() ? miningProcessService.getProcessProvidersByUuid(miningProcessUuid)
          : (miningProcessLogId.isEmpty() ? miningProcessService.getProcessProviders(miningProcessId)
              : miningProcessService.getProcessProvidersByLogId(miningProcessLogId));
    } catch (Exception e) {
      // Any lookup failure is wrapped in a ScriptException and surfaces to the expression caller;
      // nothing is returned in its place.
      throw new ScriptException(e);
    }

    // An empty Optional from the helper passes null into Type.STRING.valueOf instead of throwing.
    return Type.STRING.valueOf(automationFieldHelper.getMiningProcessField(processProviders)
        .map(MiningProcessField::getNameInMining).orElse(null));
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}

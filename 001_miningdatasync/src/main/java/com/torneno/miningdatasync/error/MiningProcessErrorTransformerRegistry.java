package com.torneno.miningdatasync.error;

import com.torneno.exceptions.AppianErrorCode;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Optional;

/**
 * The registry that can transform {@link MiningProcessError}. Currently only one method transforms the error.
 * @see MiningProcessError#getTranslatedText(java.util.Locale, MiningProcessErrorTransformerRegistry, Long)
 */
public class MiningProcessErrorTransformerRegistry {
  /**
   * At most one sanitizer per error code.
   */
  private final ImmutableMap<AppianErrorCode, MiningProcessErrorSanitizer> errorCodeToMiningProcessErrorSanitizerMap;
  private final MiningProcessService miningProcessService;

  public MiningProcessErrorTransformerRegistry(
      List<MiningProcessErrorSanitizer> miningProcessErrorSanitizers,
      MiningProcessService miningProcessService)
  {
    ImmutableMap.Builder<AppianErrorCode, MiningProcessErrorSanitizer> builder
        = ImmutableMap.builder();

    // Two sanitizers for the same error code make build() throw, so registration must be unique
    // per code.
    for (MiningProcessErrorSanitizer miningProcessErrorSanitizer : miningProcessErrorSanitizers) {
      ErrorCode errorCodeThatHasSanitizationImplemented = miningProcessErrorSanitizer.getErrorCode();
      builder.put(errorCodeThatHasSanitizationImplemented, miningProcessErrorSanitizer);
    }

    this.errorCodeToMiningProcessErrorSanitizerMap = builder.build();
    this.miningProcessService = miningProcessService;
  }

  /**
   * Attempts to find a sanitized resource key to be used for a message when the painter is not a data steward and the
   * appropriate resource has been specified in {@link #errorCodeToMiningProcessErrorSanitizerMap}.
   * @param miningProcessError original mining process error to check if there is a matching
   *                           {@link MiningProcessErrorSanitizer}
   * @param miningProcessId process id to help to evaluate whether the user is a data steward. If the user is a data
   *                        steward, do not sanitize. {@link MiningProcessService#isCurrentUserDataStewardOfCaseRecordOfMiningProcess(Long)}
   * @return the resource key for the sanitized error message when the user is not a data steward
   */
  public Optional<String> getResourceKeyForSanitizedErrorMessage(
    MiningProcessError miningProcessError,
    Long miningProcessId
  ) {
    String errorCodeAsString = miningProcessError.getErrorCode();
    // A code that does not resolve gives a null key, and the lookup then finds no sanitizer.
    AppianErrorCode appianErrorCode = AppianErrorCode.toErrorCode(errorCodeAsString);
    MiningProcessErrorSanitizer miningProcessErrorSanitizer = errorCodeToMiningProcessErrorSanitizerMap.get(appianErrorCode);

    if (miningProcessErrorSanitizer == null) {
      return Optional.empty();
    }

    // Data stewardship is read from whether the check throws, not from its return value: returning
    // normally means unsanitized text, and any exception means the sanitized key is used.
    try {
      miningProcessService.isCurrentUserDataStewardOfCaseRecordOfMiningProcess(miningProcessId);
      return Optional.empty();
    } catch (Exception e) {
      return Optional.of(miningProcessErrorSanitizer.getResourceKeyForSanitizedErrorMessage());
    }
  }
}

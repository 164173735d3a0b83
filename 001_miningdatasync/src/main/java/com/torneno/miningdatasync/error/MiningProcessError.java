package com.torneno.miningdatasync.error;

import com.torneno.exceptions.AppianErrorCode;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.util.BundleUtils;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

/**
* React to this error if the error is for a mining process and
* - the error can be a mining process error. Mining process errors are errors that are related to an error reported on the
*   last process sync. Usually these would be errors that happened on Torque. Otherwise, these are errors reported usually
*   by the Contextualizer or Data Sync.
* - a user must be able to remediate the issue on the mining application.
* - Mining process errors show up on Torque when the process type is unhealthy and when the user navigates to the
*   process type in Torque.
*/
public class MiningProcessError {
  /**
   * Bundle for sanitized messages and for the fallback text used when the error code is unknown.
   */
  static final String MINING_DATA_SYNC_BUNDLE_PATH =
      "text.java.com.torneno.core.mining-data-sync.resources";

  private final long version;
  private final String errorCode;
  private final List<String> params;

  /**
   *
   * @param version the version of this class
   * @param errorCode the error code where the error has a valid AppianErrorCode.
   *                  Otherwise will display with $s in the string in the EN-US bundle.
   * @param params this can be empty except in tandem with an invalid errorCode or if an errorCode has %s or {} or some
   *               other params available.
   */
  MiningProcessError(long version, String errorCode, List<String> params) {
    this.version = version;
    this.errorCode = errorCode;
    // A null params list becomes empty, and a given list is copied so later caller changes cannot
    // alter this error.
    this.params = params == null ? Collections.emptyList() : new ArrayList<>(params);
  }

  /**
   * Use this for miningErrorCode that have no parameters like errorCodes with no {@literal %s} and {@literal {}} in their
   * error message.
   *
   * @param miningProcessErrorCode of type ErrorCode which corresponds to various mining error codes
   */
  public MiningProcessError(ErrorCode miningProcessErrorCode) {
    // Always stamps the latest version, so the marshaller accepts it on read.
    this(MiningProcessErrorTransitMarshaller.LATEST_VERSION,
        miningProcessErrorCode.toString(),
        null);
  }

  /**
   * Use this for miningErrorCode that have at least one parameter like errorCodes that have at least one {@literal %s}
   * or {@literal {}} in their error message.
   *
   * @param miningProcessErrorCode the AppianErrorCode or ErrorCode related to mining errors
   * @param params a list of parameters to be substituted into the text for that error code.
   */
  public MiningProcessError(ErrorCode miningProcessErrorCode, List<String> params) {
    this(MiningProcessErrorTransitMarshaller.LATEST_VERSION,
        miningProcessErrorCode.toString(),
        params);
  }

  /**
   *
   * @param locale the locale of the user to be used for
   *               - the {@link AppianErrorCode} text
   *               - Potentially sanitized error message from {@link MiningProcessErrorSanitizer#getResourceKeyForSanitizedErrorMessage()}
   * @param miningProcessErrorTransformerRegistry the registry that can use to get a potentially sanitized error message
   * @param miningProcessId is used determine of the currently logged-in user is a data steward which is then used to
   *                        determine if the text should be sanitized or not
   * @return a parameterized translated text based on the MiningProcessError. Any String.format %s, and {@literal {}} from
   *         {@link ErrorCode#getMessage} and {@link MiningProcessError#params} should be transformed and applied to the text.
   *         Includes sanitized text. You can refer to {@link MiningProcessErrorSanitizer} for more details though
   *         this will only be sanitized if we add text for the error code in
   *         {@link MiningProcessErrorSanitizer#getResourceKeyForSanitizedErrorMessage}.
   *         If the translated text cannot be found for the error code for some reason, use the AppianErrorCode mapping
   *         in aae-api (in code and .properties files) or from another atom node by using {@link AppianErrorCode#getMessage}.
   */
  public String getTranslatedText(
      Locale locale,
      MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry,
      Long miningProcessId
  ) {
    String curErrorCode = getErrorCode();
    List<String> curParams = getParams();

    // Only codes that resolve to an AppianErrorCode are candidates for sanitizing or formatted
    // messages.
    AppianErrorCode errorCodeVal = AppianErrorCode.toErrorCode(curErrorCode);
    if (errorCodeVal != null) {
      Optional<String> resourceKeyForSanitizedErrorMessage = miningProcessErrorTransformerRegistry
          .getResourceKeyForSanitizedErrorMessage(this, miningProcessId);

      // A sanitizer key replaces the detailed message entirely; params are not applied to it.
      if (resourceKeyForSanitizedErrorMessage.isPresent()) {
        ResourceBundle bundle = BundleUtils.getBundle(MINING_DATA_SYNC_BUNDLE_PATH, locale);
        return BundleUtils.getText(bundle, resourceKeyForSanitizedErrorMessage.get());
      } else {
        return errorCodeVal.getMessage(new LocaleFormatter(locale), curParams.toArray());
      }
    }

    // Unknown code: show the raw code, plus the params in list form when there are any, e.g. "[a,
    // b]".
    ResourceBundle bundle = BundleUtils.getBundle(MINING_DATA_SYNC_BUNDLE_PATH, locale);
    if (curParams.isEmpty()) {
      return BundleUtils.getText(bundle, "miningDataSync.error.detail.missingErrorCode", curErrorCode);
    }
    return BundleUtils.getText(bundle, "miningDataSync.error.detail.missingErrorCodeWithParams", curErrorCode, curParams.toString());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MiningProcessError that = (MiningProcessError) o;
    // Params are never null after construction, so a direct equals is enough here.
    return version == that.version
        && Objects.equals(errorCode, that.errorCode)
        && params.equals(that.params);
  }

  @Override
  public int hashCode() {
    return Objects.hash(version, errorCode, params);
  }

  long getVersion() {
    return version;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public List<String> getParams() {
    // Read-only view; callers cannot change the stored params.
    return Collections.unmodifiableList(params);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(MiningProcessError.class)
        .add("version", version)
        .add("errorCode", errorCode)
        .add("params", params)
        .toString();
  }
}

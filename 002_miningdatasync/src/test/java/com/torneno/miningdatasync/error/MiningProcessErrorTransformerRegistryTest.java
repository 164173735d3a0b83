/*
 * Checks that one stored sync error is translated differently depending on the caller. A user who
 * stewards the case record gets the error code's own US-English message. Any other user gets the
 * generic text that the mining data sync resource bundle holds under the sanitizer's key.
 */
package com.torneno.miningdatasync.error;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.miningdatasync.HostFixture;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

// J24: the text of a MiningProcessError is sanitized for users who are no data steward.
class MiningProcessErrorTransformerRegistryTest {

  private static String message(ErrorCode code) {
    return code.getMessage(new LocaleFormatter(Locale.US));
  }

  @Test
  void errorIsSanitizedForNonStewards() {
    Long id = HostFixture.createProcess(HostUsers.ADMINISTRATOR, "h10 sanitized");
    MiningProcessError stored = new MiningProcessError(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA);
    MiningProcessErrorTransformerRegistry registry = bean(MiningProcessErrorTransformerRegistry.class);
    // The expected sanitized text is read from the bundle itself, so the assertion keeps passing
    // if only the wording changes.
    ResourceBundle bundle = ResourceBundle.getBundle(MiningProcessError.MINING_DATA_SYNC_BUNDLE_PATH, Locale.US);
    // alice stewards the case record and sees the code's message; bob sees the sanitized text
    assertEquals(message(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA),
        as("alice", () -> stored.getTranslatedText(Locale.US, registry, id)));
    assertEquals(bundle.getString(NoRecordDataSanitizer.RESOURCE_KEY_FOR_NO_RECORD_DATA_SANITIZED_ERROR_MESSAGE),
        as("bob", () -> stored.getTranslatedText(Locale.US, registry, id)));
  }
}

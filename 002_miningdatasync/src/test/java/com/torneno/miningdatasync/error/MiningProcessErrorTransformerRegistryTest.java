package com.torneno.miningdatasync.error;

import static com.torneno.miningdatasync.HostFixture.as;
import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.miningdatasync.HostFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.data.MiningSyncStatus;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.security.user.HostUsers;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

// J24: a load failure is stored as a MiningProcessError whose text is sanitized for users who are no data steward.
class MiningProcessErrorTransformerRegistryTest {

  private static String message(ErrorCode code) {
    return code.getMessage(new LocaleFormatter(Locale.US));
  }

  @Test
  void storedErrorIsSanitizedForNonStewards() throws Exception {
    HostFixture.recordTypes("h10empty");
    Long id = HostFixture.createProcessOn("h10empty", "h10 no data");
    as(HostUsers.ADMINISTRATOR, step(() -> bean(MiningLoadJobService.class).startMiningLoadJob(id)));
    assertEquals(MiningSyncStatus.SYNC_FAILED, HostFixture.awaitSync(id).getSyncStatus());
    MiningProcessError stored = new MiningProcessErrorSerializer().fromJson(HostFixture.process(id).getMostRecentErrorJson());
    assertEquals(new MiningProcessError(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA), stored);

    MiningProcessErrorTransformerRegistry registry = bean(MiningProcessErrorTransformerRegistry.class);
    ResourceBundle bundle = ResourceBundle.getBundle(MiningProcessError.MINING_DATA_SYNC_BUNDLE_PATH, Locale.US);
    // alice stewards the case record and sees the code's message; bob sees the sanitized text
    assertEquals(message(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA),
        as("alice", () -> stored.getTranslatedText(Locale.US, registry, id)));
    assertEquals(bundle.getString(NoRecordDataSanitizer.RESOURCE_KEY_FOR_NO_RECORD_DATA_SANITIZED_ERROR_MESSAGE),
        as("bob", () -> stored.getTranslatedText(Locale.US, registry, id)));

    // each of the five sanitizers has its text; codes without a sanitizer are never sanitized
    var sanitizers = HostFixture.context().getBeansOfType(MiningProcessErrorSanitizer.class).values();
    assertEquals(5, sanitizers.size());
    for (MiningProcessErrorSanitizer sanitizer : sanitizers) {
      assertEquals(bundle.getString(sanitizer.getResourceKeyForSanitizedErrorMessage()),
          as("bob", () -> new MiningProcessError(sanitizer.getErrorCode()).getTranslatedText(Locale.US, registry, id)));
    }
    assertEquals(message(ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE), as("bob",
        () -> new MiningProcessError(ErrorCode.MINING_PROCESS_GENERIC_CREATE_FAILURE).getTranslatedText(Locale.US, registry, id)));
  }
}

package com.torneno.miningdatasync.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

// J24: stored error JSON and the localized error text.
class MiningProcessErrorTest {
  private final MiningProcessErrorSerializer serializer = new MiningProcessErrorSerializer();

  /** A registry whose only sanitizer is for "no record data"; the steward check throws unless steward. */
  private static MiningProcessErrorTransformerRegistry registry(boolean steward) {
    MiningProcessService service = (MiningProcessService) Proxy.newProxyInstance(
        MiningProcessService.class.getClassLoader(), new Class<?>[] {MiningProcessService.class},
        (proxy, method, args) -> {
          if (!steward && method.getName().equals("isCurrentUserDataStewardOfCaseRecordOfMiningProcess")) {
            throw new IllegalStateException("not a data steward");
          }
          return null;
        });
    MiningProcessErrorSanitizer noData = new MiningProcessErrorSanitizer() {
      public ErrorCode getErrorCode() {
        return ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA;
      }

      public String getResourceKeyForSanitizedErrorMessage() {
        return "miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-016";
      }
    };
    return new MiningProcessErrorTransformerRegistry(List.of(noData), service);
  }

  private static String text(String json, boolean steward) {
    return new MiningProcessErrorSerializer().fromJson(json).getTranslatedText(Locale.US, registry(steward), 1L);
  }

  @Test
  void storedJsonReadsBackEqual() {
    MiningProcessError error = new MiningProcessError(ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP,
        List.of("caseRT", "evRT"));
    String json = serializer.toJson(error);
    assertEquals("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"" + error.getErrorCode() + "\",[\"caseRT\",\"evRT\"]]]", json);
    assertEquals(error, serializer.fromJson(json));
    String noParams = serializer.toJson(new MiningProcessError(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA));
    assertTrue(noParams.endsWith(",null]]"), noParams);
  }

  @Test
  void otherVersionIsRejected() {
    Throwable t = assertThrows(RuntimeException.class,
        () -> serializer.fromJson("[\"~#MINING_PROCESS_ERROR_TAG\",[2,\"c\",null]]"));
    while (!(t instanceof IllegalArgumentException)) {
      t = t.getCause();
    }
    assertEquals("version: 2", t.getMessage());
  }

  @Test
  void translatedText() {
    String noData = serializer.toJson(new MiningProcessError(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA));
    String sanitized = ResourceBundle.getBundle(MiningProcessError.MINING_DATA_SYNC_BUNDLE_PATH, Locale.US)
        .getString("miningDataSync.error.sanitizedErrorMessage.APNX-1-4579-016");
    assertEquals(sanitized, text(noData, false));
    assertEquals(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA.getTemplate(), text(noData, true));

    String withParams = serializer.toJson(new MiningProcessError(
        ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP, List.of("caseRT", "evRT")));
    String message = text(withParams, false);
    assertTrue(message.contains("caseRT") && message.contains("evRT"), message);

    assertEquals("The process could not be synced (error XYZ).",
        text("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"XYZ\",null]]", false));
    assertEquals("The process could not be synced (error XYZ, details [a, b]).",
        text("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"XYZ\",[\"a\",\"b\"]]]", true));
  }
}

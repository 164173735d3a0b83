/*
 * Checks the JSON form of MiningProcessError in both directions: a tagged array of version, error
 * code and parameter list. It also checks that only version 1 is accepted and what localized text
 * a stored error produces.
 */
package com.torneno.miningdatasync.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

// J24: stored error JSON and the localized error text.
class MiningProcessErrorTest {
  private final MiningProcessErrorSerializer serializer = new MiningProcessErrorSerializer();

  /** The text through a registry without sanitizers (sanitizing is tested through the started program). */
  private static String text(String json) {
    return new MiningProcessErrorSerializer().fromJson(json).getTranslatedText(Locale.US,
        new MiningProcessErrorTransformerRegistry(List.of(), null), 1L);
  }

  @Test
  void storedJsonReadsBackEqual() {
    MiningProcessError error = new MiningProcessError(ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP,
        List.of("caseRT", "evRT"));
    String json = serializer.toJson(error);
    // The stored form is the tag, then version 1, the error code and the parameters in order;
    // reading it back gives an equal error.
    assertEquals("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"" + error.getErrorCode() + "\",[\"caseRT\",\"evRT\"]]]", json);
    assertEquals(error, serializer.fromJson(json));
    String noParams = serializer.toJson(new MiningProcessError(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA));
    // An error created without parameters writes null in the parameter slot rather than an empty
    // array.
    assertTrue(noParams.endsWith(",null]]"), noParams);
  }

  @Test
  void otherVersionIsRejected() {
    Throwable t = assertThrows(RuntimeException.class,
        () -> serializer.fromJson("[\"~#MINING_PROCESS_ERROR_TAG\",[2,\"c\",null]]"));
    // The IllegalArgumentException may arrive wrapped, so the cause chain is walked until it turns
    // up.
    while (!(t instanceof IllegalArgumentException)) {
      t = t.getCause();
    }
    assertEquals("version: 2", t.getMessage());
  }

  @Test
  void translatedText() {
    String withParams = serializer.toJson(new MiningProcessError(
        ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP, List.of("caseRT", "evRT")));
    String message = text(withParams);
    assertTrue(message.contains("caseRT") && message.contains("evRT"), message);

    // An unrecognised code gives the generic sync-failure text naming the code, with the
    // parameters added as a list when there are any.
    assertEquals("The process could not be synced (error XYZ).",
        text("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"XYZ\",null]]"));
    assertEquals("The process could not be synced (error XYZ, details [a, b]).",
        text("[\"~#MINING_PROCESS_ERROR_TAG\",[1,\"XYZ\",[\"a\",\"b\"]]]"));
  }
}

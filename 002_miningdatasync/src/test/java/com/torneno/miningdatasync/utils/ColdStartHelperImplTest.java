/*
 * Scripts the fake server's status answers for two logs and checks the poller: a log that answers
 * DOWN, DOWN, UP is polled exactly three times, then the call returns. A log that stays DOWN makes
 * the call throw a timeout exception.
 */
package com.torneno.miningdatasync.utils;

import static com.torneno.miningdatasync.HostFixture.bean;
import static com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response.StatusEnum.DOWN;
import static com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response.StatusEnum.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.miningdatasync.error.ColdStartTimeoutExceededException;
import com.torneno.processminingclient.FakeProcessMiningServer;

import org.junit.jupiter.api.Test;

// J7: the warm-up of a cold log is polled until the log is up or the time is over.
class ColdStartHelperImplTest {

  @Test
  void pollsUntilTheLogIsUpOrTheTimeIsOver() throws Exception {
    FakeProcessMiningServer server = bean(FakeProcessMiningServer.class);
    ColdStartHelper helper = bean(ColdStartHelper.class);
    server.scriptThorStatus("h8b-cold", DOWN, DOWN, UP);
    helper.pollLogForWarmInstance("h8b-cold", 1, 1000);
    // Counts only the status calls for this log, since the server bean is shared.
    assertEquals(3, server.calls().stream().filter("getThorStatus h8b-cold"::equals).count());

    server.scriptThorStatus("h8b-frozen", DOWN);
    // The maximum duration of 5 is reported as 0.005s, so it is read as milliseconds.
    assertEquals("Log still not warm after max duration 0.005s", assertThrows(ColdStartTimeoutExceededException.class,
        () -> helper.pollLogForWarmInstance("h8b-frozen", 1, 5)).getMessage());
  }
}

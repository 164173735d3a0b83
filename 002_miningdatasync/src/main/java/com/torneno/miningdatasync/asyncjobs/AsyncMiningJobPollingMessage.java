/*
 * Kafka payload for polling one async job. It pairs the fixed job info and start time with the
 * last-poll time and the retry count after exceptions. The poller changes those two counters on
 * the same object before handing it back for re-enqueueing, so their values travel with the
 * message from poll to poll.
 */
package com.torneno.miningdatasync.asyncjobs;

import java.util.Date;

public class AsyncMiningJobPollingMessage {

  private final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo;
  private final long asyncUploadJobStartTs;
  private long lastPollingTs;
  /**
   * Raised only by incrementNumOfRetriesAfterExceptions; the poller compares it against its retry
   * limit.
   */
  private long numOfRetriesAfterExceptions;

  /**
   * Package-private, so code outside this package builds messages through the Builder.
   */
  AsyncMiningJobPollingMessage(
      final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo,
      final long asyncUploadJobStartTs,
      final long lastPollingTs,
      final long numOfRetriesAfterExceptions
  ) {
    this.asyncMiningJobPollingInfo = asyncMiningJobPollingInfo;
    this.asyncUploadJobStartTs = asyncUploadJobStartTs;
    this.lastPollingTs = lastPollingTs;
    this.numOfRetriesAfterExceptions = numOfRetriesAfterExceptions;
  }

  public void setLastPollingTs(final long lastPollingTs) {
    this.lastPollingTs = lastPollingTs;
  }

  public long getLastPollingTs() {
    return lastPollingTs;
  }

  public AsyncMiningJobPollingInfo getAsyncMiningJobPollingInfo() {
    return asyncMiningJobPollingInfo;
  }

  public long getAsyncUploadJobStartTs() {
    return asyncUploadJobStartTs;
  }

  public void incrementNumOfRetriesAfterExceptions() {
    this.numOfRetriesAfterExceptions++;
  }

  public long getNumOfRetriesAfterExceptions() {
    return this.numOfRetriesAfterExceptions;
  }

  /**
   * Used in log lines. It includes both timestamps as raw epoch milliseconds.
   */
  public String getMessageInformationForLogging() {
    return "AsyncMiningJobPollingMessage ( mining process id: "
        + getAsyncMiningJobPollingInfo().miningProcessId() + ", job id: "
        + getAsyncMiningJobPollingInfo().asyncMiningJobId()
        + ", start timestamp: " + this.asyncUploadJobStartTs + ", last polled  timestamp: "
        + this.lastPollingTs + ", num of retries after exception: "
        + this.numOfRetriesAfterExceptions + ")";
  }

  public static class Builder {

    private AsyncMiningJobPollingInfo asyncMiningJobPollingInfo;
    private long asyncUploadJobStartTs;
    /**
     * -1 marks a message that has never been polled. The poller's sleep calculation then gives 0,
     * so the first poll happens at once.
     */
    private long lastPollingTs = -1L;
    private long numOfRetriesAfterExceptions;

    public Builder withAsyncMiningJobPollingInfo(final AsyncMiningJobPollingInfo asyncMiningJobPollingInfo) {
      this.asyncMiningJobPollingInfo = asyncMiningJobPollingInfo;
      return this;
    }

    public Builder withAsyncUploadJobStartTs(final long asyncUploadJobStartTs) {
      this.asyncUploadJobStartTs = asyncUploadJobStartTs;
      return this;
    }

    /**
     * Stores the date's epoch milliseconds. A null date throws NullPointerException.
     */
    public Builder withAsyncUploadJobStartTs(final Date asyncUploadJobStartDate) {
      return withAsyncUploadJobStartTs(asyncUploadJobStartDate.getTime());
    }

    /**
     * Protected, so outside this package only subclasses can preset the poll time.
     */
    protected Builder withLastPollingTs(final long lastPollingTs) {
      this.lastPollingTs = lastPollingTs;
      return this;
    }

    /**
     * Protected like the poll-time setter. New messages otherwise start at zero retries.
     */
    protected Builder withNumOfRetriesAfterExceptions(final long numOfRetriesAfterExceptions) {
      this.numOfRetriesAfterExceptions = numOfRetriesAfterExceptions;
      return this;
    }

    public AsyncMiningJobPollingMessage build() {
      return new AsyncMiningJobPollingMessage(asyncMiningJobPollingInfo, asyncUploadJobStartTs,
          lastPollingTs, numOfRetriesAfterExceptions);
    }
  }

}

/*
 * Stores one suggested ad-hoc event name tied both to a process and to the field it came from,
 * with a dismissed flag the user can change.
 */
package com.torneno.miningdatasync.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An ad-hoc event suggested for the activity field of a process; the user may dismiss it.
 */
@Entity
@Table(name = "mining_process_ad_hoc_event")
public class MiningProcessAdHocEvent implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  private Boolean isDismissed;
  private String eventName;
  /**
   * Both links are owning-side many-to-one columns; copyInto in MiningProcess and in
   * MiningProcessField calls the package-private setters below to point an event at its owners.
   */
  @ManyToOne
  private MiningProcess miningProcess;
  @ManyToOne
  private MiningProcessField miningProcessField;

  public MiningProcessAdHocEvent() {
  }

  public MiningProcessAdHocEvent(MiningProcess miningProcess, MiningProcessField miningProcessField,
      boolean isDismissed, String eventName) {
    this.miningProcess = miningProcess;
    this.miningProcessField = miningProcessField;
    this.isDismissed = isDismissed;
    this.eventName = eventName;
  }

  public Long getId() {
    return id;
  }

  public String getEventName() {
    return eventName;
  }

  /**
   * Returns the boxed value, so a row with a null flag column reads as null here, while the setter
   * and constructor take only a primitive.
   */
  public Boolean getIsDismissed() {
    return isDismissed;
  }

  public void setIsDismissed(boolean isDismissed) {
    this.isDismissed = isDismissed;
  }

  void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  void setMiningProcessField(MiningProcessField miningProcessField) {
    this.miningProcessField = miningProcessField;
  }

  @Override
  public String toString() {
    return "MiningProcessAdHocEvent{id=" + id + ", eventName=" + eventName + ", isDismissed=" + isDismissed + "}";
  }
}

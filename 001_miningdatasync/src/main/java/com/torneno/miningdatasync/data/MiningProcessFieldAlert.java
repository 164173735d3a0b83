/*
 * Records one alert type raised on a field, linked to both the field and the owning process, so it
 * can be reached from either side.
 */
package com.torneno.miningdatasync.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An alert raised on a field during a load, e.g. that its semantic was remapped; counted per
 * process through {@code miningProcess}.
 */
@Entity
@Table(name = "mining_process_field_alert")
public class MiningProcessFieldAlert implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  /**
   * Byte value of MiningProcessAlertType. The constructor needs a non-null type because it calls
   * getValue, and getAlertType returns null only for a null column.
   */
  private Byte alertTypeByte;
  @ManyToOne
  private MiningProcessField miningProcessField;
  @ManyToOne
  private MiningProcess miningProcess;

  public MiningProcessFieldAlert() {
  }

  public MiningProcessFieldAlert(MiningProcess miningProcess, MiningProcessField miningProcessField,
      MiningProcessAlertType alertType) {
    this.miningProcess = miningProcess;
    this.miningProcessField = miningProcessField;
    this.alertTypeByte = alertType.getValue();
  }

  public Long getId() {
    return id;
  }

  public MiningProcessAlertType getAlertType() {
    return alertTypeByte == null ? null : MiningProcessAlertType.valueOf(alertTypeByte);
  }

  /**
   * Called through copyInto in MiningProcess.setMiningProcessFieldAlerts; the link to the field
   * has no setter.
   */
  void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  @Override
  public String toString() {
    return "MiningProcessFieldAlert{id=" + id + ", alertType=" + getAlertType() + "}";
  }
}

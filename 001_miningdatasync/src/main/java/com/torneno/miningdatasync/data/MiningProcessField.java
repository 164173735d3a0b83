/*
 * Ties one provider to one dataset field and records how that field is used in mining: its current
 * semantic, and the semantic, name and description it was last sent with. Alerts and ad-hoc events
 * hang off the field. addAlertIfNotPresent creates an alert pointed at both this field and the
 * provider's process.
 */
package com.torneno.miningdatasync.data;

import com.google.common.base.MoreObjects;
import com.torneno.dataset.entities.DatasetFieldEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A dataset field selected for a provider, with the semantic it has now and the semantic and name
 * it was last sent to the process mining server with.
 */
@Entity
@Table(name = "mining_process_field")
public class MiningProcessField implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  /**
   * Byte values of MiningDataSemanticType, kept in two separate columns so each converts on its
   * own; null in either reads back as a null semantic.
   */
  private Byte semanticByte;
  private Byte semanticByteInMining;
  private String nameInMining;
  @Column(length = 4000)
  private String descriptionInMining;
  @ManyToOne
  private MiningProcessProvider miningProcessProvider;
  /**
   * Cascade ALL saves a newly created DatasetFieldEntity together with the field, as happens when
   * MiningProcessProvider adds a field.
   */
  @ManyToOne(cascade = CascadeType.ALL)
  private DatasetFieldEntity datasetField;
  /**
   * Without orphanRemoval, taking an alert out of this set does not delete its row, though saving
   * the field cascades to alerts added here.
   */
  @OneToMany(mappedBy = "miningProcessField", cascade = CascadeType.ALL)
  private Set<MiningProcessFieldAlert> miningProcessAlerts = new HashSet<>();
  @OneToMany(mappedBy = "miningProcessField", cascade = CascadeType.ALL, orphanRemoval = true)
  private Set<MiningProcessAdHocEvent> miningProcessAdHocEvents = new HashSet<>();

  public MiningProcessField() {
  }

  public MiningProcessField(MiningDataSemanticType semantic, MiningProcessProvider provider,
      DatasetFieldEntity datasetField) {
    setSemantic(semantic);
    this.miningProcessProvider = provider;
    this.datasetField = datasetField;
  }

  public Long getId() {
    return id;
  }

  public DatasetFieldEntity getDatasetField() {
    return datasetField;
  }

  void setMiningProcessProvider(MiningProcessProvider miningProcessProvider) {
    this.miningProcessProvider = miningProcessProvider;
  }

  public MiningDataSemanticType getSemantic() {
    return semanticByte == null ? null : MiningDataSemanticType.valueOf(semanticByte);
  }

  public void setSemantic(MiningDataSemanticType semantic) {
    this.semanticByte = semantic == null ? null : semantic.getValue();
  }

  public MiningDataSemanticType getSemanticInMining() {
    return semanticByteInMining == null ? null : MiningDataSemanticType.valueOf(semanticByteInMining);
  }

  public void setSemanticInMining(MiningDataSemanticType semantic) {
    this.semanticByteInMining = semantic == null ? null : semantic.getValue();
  }

  public String getNameInMining() {
    return nameInMining;
  }

  public void setNameInMining(String nameInMining) {
    this.nameInMining = nameInMining;
  }

  public void setDescriptionInMining(String descriptionInMining) {
    this.descriptionInMining = descriptionInMining;
  }

  public Set<MiningProcessAdHocEvent> getMiningProcessAdHocEvents() {
    return miningProcessAdHocEvents;
  }

  public void setMiningProcessAdHocEvents(Set<MiningProcessAdHocEvent> events) {
    // Sets only the field side of each event's link; MiningProcess sets the process side on its
    // own.
    miningProcessAdHocEvents = MiningProcess.copyInto(miningProcessAdHocEvents, events, e -> e.setMiningProcessField(this));
  }

  /** Adds an alert of this type for the provider's process unless the field has one already. */
  public void addAlertIfNotPresent(MiningProcessAlertType alertType) {
    // Enum constants compare by identity, so this method adds at most one alert of each type: a
    // second call with the same type adds nothing. A field with no provider gets an alert with a
    // null process. The alert joins only this field's set, not the process's, and is stored
    // through this field's cascade.
    if (miningProcessAlerts.stream().noneMatch(a -> a.getAlertType() == alertType)) {
      MiningProcess process = miningProcessProvider == null ? null : miningProcessProvider.getMiningProcess();
      miningProcessAlerts.add(new MiningProcessFieldAlert(process, this, alertType));
    }
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", id).add("semantic", getSemantic())
        .add("nameInMining", nameInMining).toString();
  }
}

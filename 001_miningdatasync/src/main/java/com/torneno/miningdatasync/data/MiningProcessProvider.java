/*
 * Persists one provider of a mining process: its kind, the dataset it reads, the fields selected
 * from that dataset and an optional filter configuration. Fields are reconciled in place.
 * addOrReplaceMiningProcessFieldByPathUuid and createOrUpdateMiningProcessFieldForCustomField add
 * or update fields, and removeMiningFieldsNotInSetByPathUuid drops the rest, with orphan removal
 * deleting their rows. Plain fields are matched by field path and custom fields by dataset field
 * uuid. The two kinds are told apart by whether the dataset field carries custom field info.
 */
package com.torneno.miningdatasync.data;

import com.google.common.base.MoreObjects;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.dataset.entities.DatasetCustomFieldInfoEntity;
import com.torneno.dataset.entities.DatasetEntity;
import com.torneno.dataset.entities.DatasetFieldEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * One side of a mining process: the event log or the case attributes, read from the dataset of one
 * record type through the fields selected for it.
 */
@Entity
@Table(name = "mining_process_provider")
public class MiningProcessProvider implements Serializable {

  public enum MiningProcessProviderType {
    CASE((byte) 0, "record-case-data-provider"),
    EVENT((byte) 1, "record-event-data-provider");

    private final byte value;
    private final String dataProviderFactoryUuid;

    MiningProcessProviderType(byte value, String dataProviderFactoryUuid) {
      this.value = value;
      this.dataProviderFactoryUuid = dataProviderFactoryUuid;
    }

    public byte getValue() {
      return value;
    }

    /** Uuid of the MiningDataProviderFactory that reads this kind of provider. */
    public String getDataProviderFactoryUuid() {
      return dataProviderFactoryUuid;
    }

    /**
     * Overloads the enum's valueOf(String) with a lookup by stored byte: valueOf((byte) 1) gives
     * EVENT, and any byte other than 0 or 1 throws.
     */
    public static MiningProcessProviderType valueOf(byte value) {
      for (MiningProcessProviderType type : values()) {
        if (type.value == value) {
          return type;
        }
      }
      throw new IllegalArgumentException("unknown provider type value [" + value + "]");
    }
  }

  @Id
  @GeneratedValue
  private Long id;
  private Byte providerTypeByte;
  @ManyToOne(cascade = CascadeType.ALL)
  private DatasetEntity dataset;
  @ManyToOne
  private MiningProcess miningProcess;
  /**
   * Each field holds the foreign key, so it needs its provider set, which setMiningProcessFields
   * does through copyInto; fields removed from the set are deleted.
   */
  @OneToMany(mappedBy = "miningProcessProvider", cascade = CascadeType.ALL, orphanRemoval = true)
  private Set<MiningProcessField> miningProcessFields = new HashSet<>();
  // Owning side here: an update of a detached provider then clears the link when the cfg is set to null.
  @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
  private MiningProcessProviderFiltersCfg miningProcessProviderFiltersCfg;

  public MiningProcessProvider() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The builder fills one instance and build returns it, so repeated build calls on one builder
     * yield the same object.
     */
    private final MiningProcessProvider provider = new MiningProcessProvider();

    public Builder providerType(MiningProcessProviderType type) {
      provider.providerTypeByte = type.getValue();
      return this;
    }

    public Builder dataset(DatasetEntity dataset) {
      provider.dataset = dataset;
      return this;
    }

    public MiningProcessProvider build() {
      return provider;
    }
  }

  public Long getId() {
    return id;
  }

  public MiningProcessProviderType getProviderType() {
    return providerTypeByte == null ? null : MiningProcessProviderType.valueOf(providerTypeByte);
  }

  public DatasetEntity getDataset() {
    return dataset;
  }

  public MiningProcess getMiningProcess() {
    return miningProcess;
  }

  public void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  public Set<MiningProcessField> getMiningProcessFields() {
    return miningProcessFields;
  }

  public void setMiningProcessFields(Set<MiningProcessField> fields) {
    miningProcessFields = MiningProcess.copyInto(miningProcessFields, fields, f -> f.setMiningProcessProvider(this));
  }

  public MiningProcessProviderFiltersCfg getMiningProcessProviderFiltersCfg() {
    return miningProcessProviderFiltersCfg;
  }

  public void setMiningProcessProviderFiltersCfg(MiningProcessProviderFiltersCfg filtersCfg) {
    // Sets the cfg's back reference before storing it. Passing null clears only this side; with
    // orphanRemoval the previous cfg is then deleted on save.
    if (filtersCfg != null) {
      filtersCfg.setMiningProcessProvider(this);
    }
    this.miningProcessProviderFiltersCfg = filtersCfg;
  }

  /**
   * Sets the semantic of the plain field with this path, or adds a new field for it; the display
   * name and description come from the override dictionaries (null when absent).
   */
  public void addOrReplaceMiningProcessFieldByPathUuid(String fieldPath, MiningDataSemanticType semantic,
      String dataSourceUuid, ImmutableDictionary fieldPathToNameOverride,
      ImmutableDictionary fieldPathToDescriptionOverride) {
    DatasetFieldEntity datasetField = null;
    // The loop does not stop at the first hit: every plain field with this path gets the new
    // semantic, and datasetField ends up as the last match. Custom fields are skipped even when
    // their path matches, and every field is expected to have a dataset field.
    for (MiningProcessField field : miningProcessFields) {
      DatasetFieldEntity candidate = field.getDatasetField();
      if (candidate.getDatasetCustomFieldInfo() == null && fieldPath.equals(candidate.getFieldPath())) {
        field.setSemantic(semantic);
        datasetField = candidate;
      }
    }
    String displayName = text(fieldPathToNameOverride, fieldPath);
    String description = text(fieldPathToDescriptionOverride, fieldPath);
    // With no match, a new record field and its dataset field are created. Example: a path missing
    // from the name dictionary gets a null display name.
    if (datasetField == null) {
      datasetField = DatasetFieldEntity.forRecordField(fieldPath, dataSourceUuid, displayName, description);
      miningProcessFields.add(new MiningProcessField(semantic, this, datasetField));
    }
    // Runs on both paths, so an existing field's name and description are replaced as well; a key
    // missing from an override dictionary clears them.
    datasetField.setDisplayName(displayName);
    datasetField.setDescription(description);
  }

  private static String text(ImmutableDictionary dictionary, String key) {
    // Null for a null dictionary, a missing key or a null Value; otherwise the Value's string
    // form.
    Value value = dictionary == null ? null : dictionary.get(key);
    return value == null || value.isNull() ? null : value.toString();
  }

  /** Custom fields are keyed by the dataset field uuid, which is the analyst custom field uuid. */
  public void createOrUpdateMiningProcessFieldForCustomField(String customFieldUuid, MiningDataSemanticType semantic,
      DatasetCustomFieldInfoEntity info, String displayName, String description) {
    // Only custom fields are candidates, matched by dataset field uuid; the first match wins.
    MiningProcessField field = miningProcessFields.stream()
        .filter(f -> f.getDatasetField().getDatasetCustomFieldInfo() != null
            && customFieldUuid.equals(f.getDatasetField().getUuid()))
        .findFirst().orElse(null);
    if (field == null) {
      field = new MiningProcessField(semantic, this,
          DatasetFieldEntity.forCustomField(customFieldUuid, displayName, description, info));
      miningProcessFields.add(field);
    }
    // Runs for new and existing fields alike, so the semantic, custom field info, display name and
    // description always end up as given.
    field.setSemantic(semantic);
    field.getDatasetField().setDatasetCustomFieldInfo(info);
    field.getDatasetField().setDisplayName(displayName);
    field.getDatasetField().setDescription(description);
  }

  /** Drops plain fields whose path and custom fields whose uuid are not in the given sets. */
  public void removeMiningFieldsNotInSetByPathUuid(Set<String> fieldPaths, Set<String> customFieldUuids) {
    // Each set is read only for fields of its own kind. Example: paths {"a"} and uuids {"cf-1"}
    // keep plain "a" and custom "cf-1" but drop plain "b" and custom "cf-2".
    miningProcessFields.removeIf(f -> {
      DatasetFieldEntity datasetField = f.getDatasetField();
      return datasetField.getDatasetCustomFieldInfo() == null
          ? !fieldPaths.contains(datasetField.getFieldPath())
          : !customFieldUuids.contains(datasetField.getUuid());
    });
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", id).add("providerType", getProviderType()).toString();
  }
}

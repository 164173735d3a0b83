/*
 * Holds one provider's saved filter JSON, as the inverse side of a one-to-one whose foreign key
 * sits on the provider row.
 */
package com.torneno.miningdatasync.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The record filters of one provider, stored as the JSON the user saved.
 */
@Entity
@Table(name = "mining_process_provider_filters_cfg")
public class MiningProcessProviderFiltersCfg implements Serializable {
  @Id
  @GeneratedValue
  private Long id;
  @Lob
  private String filtersConfigJson;
  /**
   * Because of mappedBy, this side does not store the link. The relation is stored only through
   * MiningProcessProvider.setMiningProcessProviderFiltersCfg, which also sets this reference.
   */
  @OneToOne(mappedBy = "miningProcessProviderFiltersCfg")
  private MiningProcessProvider miningProcessProvider;

  public MiningProcessProviderFiltersCfg() {
  }

  /**
   * Sets only this side; the cfg must still be passed to the provider's setter to be linked and
   * saved through its cascade.
   */
  public MiningProcessProviderFiltersCfg(MiningProcessProvider miningProcessProvider, String filtersConfigJson) {
    this.miningProcessProvider = miningProcessProvider;
    this.filtersConfigJson = filtersConfigJson;
  }

  public Long getId() {
    return id;
  }

  public String getFiltersConfigJson() {
    return filtersConfigJson;
  }

  public void setFiltersConfigJson(String filtersConfigJson) {
    this.filtersConfigJson = filtersConfigJson;
  }

  void setMiningProcessProvider(MiningProcessProvider miningProcessProvider) {
    this.miningProcessProvider = miningProcessProvider;
  }

  @Override
  public String toString() {
    return "MiningProcessProviderFiltersCfg{id=" + id + ", filtersConfigJson=" + filtersConfigJson + "}";
  }
}

/*
 * Names the persistent attributes of MiningProcessProviderFiltersCfg for JPA Criteria queries: its
 * id, its owning provider and a filter configuration kept as a single JSON string.
 */
package com.torneno.miningdatasync.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (MiningProcessProviderFiltersCfg.class)
public abstract class MiningProcessProviderFiltersCfg_ {
  
  public static volatile SingularAttribute<MiningProcessProviderFiltersCfg, MiningProcessProvider> miningProcessProvider;
  public static volatile SingularAttribute<MiningProcessProviderFiltersCfg, Long> id;
  // This is held as one String, so a query through this attribute can only match the text, not
  // individual filters inside it.
  public static volatile SingularAttribute<MiningProcessProviderFiltersCfg, String> filtersConfigJson;
  
  public static final String MINING_PROCESS_PROVIDER = "miningProcessProvider";
  public static final String ID = "id";
  public static final String FILTERS_CONFIG_JSON = "filtersConfigJson";
  
}

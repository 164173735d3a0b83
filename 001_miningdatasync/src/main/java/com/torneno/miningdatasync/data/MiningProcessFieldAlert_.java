/*
 * Lists the persistent attributes of MiningProcessFieldAlert for JPA Criteria queries, each given
 * both as a typed attribute filled in by the provider and as a name string.
 */
package com.torneno.miningdatasync.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (MiningProcessFieldAlert.class)
public abstract class MiningProcessFieldAlert_ {
  
  // The alert type is held as a Byte, so Criteria comparisons on it take a Byte, not an enum
  // constant.
  public static volatile SingularAttribute<MiningProcessFieldAlert, Byte> alertTypeByte;
  public static volatile SingularAttribute<MiningProcessFieldAlert, Long> id;
  public static volatile SingularAttribute<MiningProcessFieldAlert, MiningProcessField> miningProcessField;
  public static volatile SingularAttribute<MiningProcessFieldAlert, MiningProcess> miningProcess;
  
  public static final String ALERT_TYPE_BYTE = "alertTypeByte";
  public static final String ID = "id";
  public static final String MINING_PROCESS_FIELD = "miningProcessField";
  public static final String MINING_PROCESS = "miningProcess";
}

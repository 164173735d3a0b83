/*
 * Describes the persistent attributes of MiningProcessAdHocEvent for type-safe JPA Criteria
 * queries. The JPA provider fills the static attribute fields when the persistence unit starts,
 * and the string constants give the same names for string-based paths.
 */
package com.torneno.miningdatasync.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningProcessAdHocEvent.class)
public abstract class MiningProcessAdHocEvent_ {

    /**
     * These are null until the metamodel is initialised, so read them only after the persistence
     * unit is up.
     */
    public static volatile SingularAttribute<MiningProcessAdHocEvent, Boolean> isDismissed;
    public static volatile SingularAttribute<MiningProcessAdHocEvent, String> eventName;
    public static volatile SingularAttribute<MiningProcessAdHocEvent, Long> id;
    public static volatile SingularAttribute<MiningProcessAdHocEvent, MiningProcessField> miningProcessField;
    public static volatile SingularAttribute<MiningProcessAdHocEvent, MiningProcess> miningProcess;

    public static final String IS_DISMISSED = "isDismissed";
    public static final String EVENT_NAME = "eventName";
    public static final String ID = "id";
    public static final String MINING_PROCESS_FIELD = "miningProcessField";
    public static final String MINING_PROCESS = "miningProcess";

}

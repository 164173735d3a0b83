/*
 * Names the persistent attributes of MiningProcessProvider for JPA Criteria queries, linking a
 * provider to its mining process, dataset, filter configuration and set of fields.
 */
package com.torneno.miningdatasync.data;

import com.torneno.dataset.entities.DatasetEntity;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (MiningProcessProvider.class)
public abstract class MiningProcessProvider_ {

    public static volatile SingularAttribute<MiningProcessProvider, MiningProcessProviderFiltersCfg> miningProcessProviderFiltersCfg;
    // This is the only collection here. Filtering on its fields needs a join, which repeats a
    // provider once per matching field unless the query is distinct.
    public static volatile SetAttribute<MiningProcessProvider, MiningProcessField> miningProcessFields;
    public static volatile SingularAttribute<MiningProcessProvider, Long> id;
    // The provider type is a Byte code and is compared as a Byte in queries.
    public static volatile SingularAttribute<MiningProcessProvider, Byte> providerTypeByte;
    public static volatile SingularAttribute<MiningProcessProvider, DatasetEntity> dataset;
    public static volatile SingularAttribute<MiningProcessProvider, MiningProcess> miningProcess;

    public static final String MINING_PROCESS_PROVIDER_FILTERS_CFG = "miningProcessProviderFiltersCfg";
    public static final String MINING_PROCESS_FIELDS = "miningProcessFields";
    public static final String ID = "id";
    public static final String PROVIDER_TYPE_BYTE = "providerTypeByte";
    public static final String DATASET = "dataset";
    public static final String MINING_PROCESS = "miningProcess";

}

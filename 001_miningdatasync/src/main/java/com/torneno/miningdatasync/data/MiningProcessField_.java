/*
 * Exposes the persistent attributes of MiningProcessField to JPA Criteria queries. These cover its
 * single-valued columns and links and its two set-valued collections of ad hoc events and alerts,
 * plus matching name strings for string-based paths.
 */
package com.torneno.miningdatasync.data;

import com.torneno.dataset.entities.DatasetFieldEntity;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel (MiningProcessField.class)
public abstract class MiningProcessField_ {

    // Both semantic attributes, this one and semanticByteInMining, are stored as Byte, so
    // predicates on them compare byte codes.
    public static volatile SingularAttribute<MiningProcessField, Byte> semanticByte;
    // A SetAttribute marks a collection, which a Criteria query reaches through a join rather than
    // a plain get.
    public static volatile SetAttribute<MiningProcessField,MiningProcessAdHocEvent> miningProcessAdHocEvents;
    public static volatile SingularAttribute<MiningProcessField,Byte> semanticByteInMining;
    public static volatile SingularAttribute<MiningProcessField,String> descriptionInMining;
    public static volatile SetAttribute<MiningProcessField,MiningProcessFieldAlert> miningProcessAlerts;
    public static volatile SingularAttribute<MiningProcessField,String> nameInMining;
    public static volatile SingularAttribute<MiningProcessField,MiningProcessProvider> miningProcessProvider;
    public static volatile SingularAttribute<MiningProcessField,Long> id;
    public static volatile SingularAttribute<MiningProcessField,DatasetFieldEntity> datasetField;

    public static final String SEMANTIC_BYTE = "semanticByte";
    // The spelling here is miningProcessAdHocEvents, but MiningProcess_ uses
    // miningProcessAdhocEvents. Attribute names are case-sensitive, so use each class's own
    // constant.
    public static final String MINING_PROCESS_AD_HOC_EVENTS = "miningProcessAdHocEvents";
    public static final String SEMANTIC_BYTE_IN_MINING = "semanticByteInMining";
    public static final String DESCRIPTION_IN_MINING = "descriptionInMining";
    public static final String MINING_PROCESS_ALERTS = "miningProcessAlerts";
    public static final String NAME_IN_MINING = "nameInMining";
    public static final String MINING_PROCESS_PROVIDER = "miningProcessProvider";
    public static final String ID = "id";
    public static final String DATASET_FIELD = "datasetField";

}

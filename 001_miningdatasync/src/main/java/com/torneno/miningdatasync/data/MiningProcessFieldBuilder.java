/*
 * Collects the three constructor arguments of MiningProcessField through chained setters, each of
 * which returns the builder, and creates the field in build.
 */
package com.torneno.miningdatasync.data;

import com.torneno.dataset.entities.DatasetFieldEntity;

public class MiningProcessFieldBuilder {

    private MiningDataSemanticType semantic;

    private MiningProcessProvider miningProcessProvider;

    private DatasetFieldEntity datasetField;

    public MiningProcessFieldBuilder setSemantic(MiningDataSemanticType semantic) {
        this.semantic = semantic;
        return this;
    }

    public MiningProcessFieldBuilder setMiningProcessProvider(MiningProcessProvider miningProcessProvider) {
        this.miningProcessProvider = miningProcessProvider;
        return this;
    }

    public MiningProcessFieldBuilder setDatasetField(DatasetFieldEntity datasetField) {
        this.datasetField = datasetField;
        return this;
    }


    /**
     * Uses whatever values are set at call time, and unset ones are passed as null. Each call
     * makes a new MiningProcessField, so the builder can be reused.
     */
    public MiningProcessField build() {
        return new MiningProcessField(semantic, miningProcessProvider, datasetField);
    }

}

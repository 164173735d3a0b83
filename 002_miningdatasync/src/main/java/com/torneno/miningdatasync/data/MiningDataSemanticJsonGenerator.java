/*
 * Validates a list of column semantics and turns it into the process-mining client's
 * CSVColumnSemantic objects or a JSON array of them. All checks run in the constructor, so any
 * instance that exists already holds a non-null list with consistent indices and a format on every
 * timestamp semantic. toSerializedSemantics and toJson then convert without further checks.
 */
package com.torneno.miningdatasync.data;

import com.torneno.processminingclient.generated.model.CSVColumnSemantic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MiningDataSemanticJsonGenerator {
    private final List<MiningDataSemantic> semanticList;

    // Constructor throws IllegalArgumentException if validation conditions aren't met
    public MiningDataSemanticJsonGenerator(List<MiningDataSemantic> semanticList) throws IllegalArgumentException {
        // The list is assigned before validating because each check reads the field. The null
        // check runs first so the later loops never iterate a null list.
        this.semanticList = semanticList;
        validateNotNull();
        validateIndicesAreValid();
        validateDateTimeFormats();
    }

    private void validateNotNull() throws IllegalArgumentException {
        if (semanticList == null) {
            throw new IllegalArgumentException("List of Semantics cannot be null");
        }
    }

    // Validates that the indices go (0 ..< semanticList.size())
    private void validateIndicesAreValid() throws IllegalArgumentException {
        // A set collapses duplicates, so with three semantics the indices 0, 1 and 1 leave index 2
        // missing and fail. Passing therefore means either no semantic has an index, or every
        // semantic carries a distinct index from 0 to size minus one.
        Set<Long> indices = new HashSet<>();
        for (MiningDataSemantic semantic : semanticList) {
            if (semantic.getIdx() != null) {
                indices.add(semantic.getIdx());
            }
        }

        // No index set on any semantic: nothing to validate
        if (indices.size() == 0) {
            return;
        }

        // The counter is long so that contains(i) boxes to Long and can match the set's elements;
        // an int would box to Integer and never match.
        for (long i = 0; i < semanticList.size(); i++) {
            if (!indices.contains(i)) {
                throw new IllegalArgumentException("Missing index " + i + " in MiningDataSemantic objects");
            }
        }
    }

    // Validation to make sure format exists for Activity Start time and Activity Complete time
    private void validateDateTimeFormats() {
        for (MiningDataSemantic semantic : semanticList) {
            if (semantic.getSemanticType().isTimestamp()
                    && semantic.getFormat() == null) {
                throw new IllegalArgumentException("Format cannot be null for Start or Complete semantic data");

            }
        }
    }

    /**
     * An empty list gives "[]".
     */
    public String toJson() {
        String commaSeparatedJsonList = toSerializedSemantics().stream()
                .map(semantic -> semantic.toJson())
                .collect(Collectors.joining(", "));
        return "[" + commaSeparatedJsonList + "]";
    }

    public List<CSVColumnSemantic> toSerializedSemantics() {
        return semanticList.stream()
                .map(ourSemantic -> {
                    CSVColumnSemantic serializedSemantic = new CSVColumnSemantic()
                            .name(ourSemantic.getName())
                            .semantic(
                                    CSVColumnSemantic.SemanticEnum.fromValue(
                                            ourSemantic.getSemanticType().getSerializedName()
                                    )
                            )
                            .format(ourSemantic.getFormat());

                    Long index = ourSemantic.getIdx();
                    if (index != null) {
                        // Validation keeps indices below the list size, so intValue never
                        // truncates here.
                        serializedSemantic.setIdx(index.intValue());
                    }
                    return serializedSemantic;
                }).toList();

    }
}

/*
 * Holds fixed tables of which mining semantic types a column may take, by data type, separately
 * for case tables and event tables. The tables are built once in the constructor and only read
 * afterwards. The lookup methods fall back to DESCRIPTIVE_ATTRIBUTE alone for a null type or for a
 * type not in the table. The event lookup also drops ACTION for long text fields. The
 * required-semantics getters return the sets a case table or an event table must cover.
 */
package com.torneno.miningdatasync.semantics;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.AUTOMATION_TYPE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.COMPLETE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.NUMERIC_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SemanticsUtils {

  /**
   * The fallback answer for unknown or null types, so every column can at least be descriptive.
   */
  private static final Set<MiningDataSemanticType> JUST_DESCRIPTIVE = Set.of(MiningDataSemanticType. DESCRIPTIVE_ATTRIBUTE);
  /**
   * Case-table rules: only STRING and INTEGER columns may be CASE_ID, and DATE, TIMESTAMP and TIME
   * may only be descriptive.
   */
  private final Map<Type, Set<MiningDataSemanticType>> validCaseSemanticsByType;
  /**
   * Event-table rules add ACTION, EVENT_USER, AUTOMATION_TYPE, START and COMPLETE; START and
   * COMPLETE are only allowed for DATE and TIMESTAMP.
   */
  private final Map<Type, Set<MiningDataSemanticType>> validEventSemanticsByType;
  private final Set<MiningDataSemanticType> requiredCaseSemantics;
  /**
   * The two event requirement sets differ only in START versus COMPLETE; both need CASE_ID and
   * ACTION.
   */
  private final Set<MiningDataSemanticType> requiredEventSemanticsWithStart;
  private final Set<MiningDataSemanticType> requiredEventSemanticsWithComplete;

  public SemanticsUtils(){
    // Map.of rejects duplicate keys, so each Type may appear only once here; Set.of likewise
    // rejects a semantic type listed twice for one Type.
    this.validCaseSemanticsByType = Map.of(
        Type.STRING, Set.of(
            CASE_ID, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        ),
        Type.INTEGER, Set.of(
            CASE_ID, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, NUMERIC_ATTRIBUTE
        ),
        Type.DOUBLE, Set.of(
            CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, NUMERIC_ATTRIBUTE
        ),
        Type.DATE, Set.of(
            DESCRIPTIVE_ATTRIBUTE
        ),
        Type.TIMESTAMP, Set.of(
            DESCRIPTIVE_ATTRIBUTE
        ),
        Type.TIME, Set.of(
            DESCRIPTIVE_ATTRIBUTE
        ),
        Type.BOOLEAN, Set.of(
            CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        ),
        Type.USERNAME, Set.of(
            CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        ),
        Type.GROUP, Set.of(
            CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        )
    );

    this.validEventSemanticsByType = Map.of(
        Type.STRING, Set.of(
            MiningDataSemanticType.ACTION, CASE_ID, EVENT_USER, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        ),
        Type.INTEGER, Set.of(
            AUTOMATION_TYPE, CASE_ID, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, NUMERIC_ATTRIBUTE
        ),
        Type.DOUBLE, Set.of(
            CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, NUMERIC_ATTRIBUTE
        ),
        Type.DATE, Set.of(
            MiningDataSemanticType.COMPLETE, DESCRIPTIVE_ATTRIBUTE, START
        ),
        Type.TIMESTAMP, Set.of(
            MiningDataSemanticType.COMPLETE, DESCRIPTIVE_ATTRIBUTE, START
        ),
        Type.TIME, Set.of(
            DESCRIPTIVE_ATTRIBUTE
        ),
        Type.BOOLEAN, Set.of(
            MiningDataSemanticType.ACTION, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE
        ),
        Type.USERNAME, Set.of(
            MiningDataSemanticType.ACTION, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER
        ),
        Type.GROUP, Set.of(
            MiningDataSemanticType.ACTION, CATEGORIAL_ATTRIBUTE, DESCRIPTIVE_ATTRIBUTE, EVENT_USER
        )
    );

    // These are built with Sets.newHashSet rather than Set.of, so the returned sets are mutable
    // HashSets.
    this.requiredCaseSemantics = Sets.newHashSet(
        CASE_ID
    );

    this.requiredEventSemanticsWithStart = Sets.newHashSet(
        CASE_ID, ACTION, START
    );

    this.requiredEventSemanticsWithComplete = Sets.newHashSet(
        CASE_ID, ACTION, COMPLETE
    );
  }

  /**
   * Any type missing from the case table, null included, yields just DESCRIPTIVE_ATTRIBUTE.
   */
  public Set<MiningDataSemanticType> getValidCaseSemanticsForType(Type appianType) {
    return appianType == null ? JUST_DESCRIPTIVE : validCaseSemanticsByType.getOrDefault(appianType, JUST_DESCRIPTIVE);
  }

  /** Valid event semantics are determined by their type AND their text length; fields of length 4000 or more cannot be an action. **/
  public Set<MiningDataSemanticType> getValidEventSemanticsForType(Type appianType, int fieldLength) {
    Set<MiningDataSemanticType> validSemanticsForType = appianType == null ? JUST_DESCRIPTIVE : validEventSemanticsByType.getOrDefault(appianType, JUST_DESCRIPTIVE);
    // The check only copies the set when ACTION is actually present; for example, an INTEGER field
    // of length 5000 gets its table set back unchanged.
    if (fieldLength >= 4000 && validSemanticsForType.contains(ACTION)) {
      // For example, a STRING field of length 4000 yields CASE_ID, EVENT_USER,
      // CATEGORIAL_ATTRIBUTE and DESCRIPTIVE_ATTRIBUTE, while length 3999 keeps ACTION as well.
      return validSemanticsForType.stream().filter(sem -> sem != ACTION).collect(Collectors.toSet());
    } else {
      return validSemanticsForType;
    }
  }

  /**
   * These getters return the stored set itself, not a copy, so changes made by a caller persist
   * for later callers.
   */
  public Set<MiningDataSemanticType> getRequiredCaseSemantics() {
    return requiredCaseSemantics;
  }

  public Set<MiningDataSemanticType> getRequiredEventSemanticsWithStart() {
    return requiredEventSemanticsWithStart;
  }

  public Set<MiningDataSemanticType> getRequiredEventSemanticsWithComplete() {
    return requiredEventSemanticsWithComplete;
  }
}

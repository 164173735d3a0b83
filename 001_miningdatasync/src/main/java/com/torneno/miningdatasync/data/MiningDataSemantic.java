/*
 * Immutable pairing of a display name with a MiningDataSemanticType, plus an optional index and
 * format; the three shorter constructors delegate to the four-argument one, passing null for
 * whatever they omit.
 */
package com.torneno.miningdatasync.data;

import java.util.Objects;

public class MiningDataSemantic {
  private final Long idx;
  private final String name;
  private final MiningDataSemanticType semantic;
  private final String format;

  public MiningDataSemantic(String name, MiningDataSemanticType semantic) {
    this(null, name, semantic, null);
  }

  public MiningDataSemantic(Long idx, String name, MiningDataSemanticType semantic) {
    this(idx, name, semantic, null);
  }

  public MiningDataSemantic(String name, MiningDataSemanticType semantic, String format) {
    this(null, name, semantic, format);
  }

  public MiningDataSemantic(Long idx, String name, MiningDataSemanticType semantic, String format) {
    this.idx = idx;
    this.name = name;
    this.semantic = semantic;
    this.format = format;
  }

  public Long getIdx() {
    return idx;
  }

  public String getName() {
    return name;
  }

  public MiningDataSemanticType getSemanticType() {
    return semantic;
  }

  public String getFormat() {
    return format;
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, keeping the hash consistent with equality.
    return Objects.hash(idx, name, semantic, format);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    MiningDataSemantic other = (MiningDataSemantic) obj;
    // All four fields take part, including the nullable idx and format, so new
    // MiningDataSemantic("Case", CASE_ID) and new MiningDataSemantic(1L, "Case", CASE_ID) are not
    // equal.
    return Objects.equals(this.idx, other.idx)
        && Objects.equals(this.name, other.name)
        && Objects.equals(this.format, other.format)
        && Objects.equals(this.semantic, other.semantic);
  }

  @Override
  public String toString() {
    return "MiningDataSemantic ["
        + "idx=\"" + idx
        + "\" name=\"" + name
        + "\" format=\"" + format
        + "\" semantic=\"" + semantic
        + "\"]";
  }
}

// Stand-in for the host platform's generated CSVColumnSemantic: what one CSV column means to Process Mining.
package com.torneno.processminingclient.generated.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class CSVColumnSemantic {
  public enum SemanticEnum {
    CASE_ID("Case ID"),
    ACTION("Action"),
    START("Start"),
    COMPLETE("Complete"),
    CATEGORIAL_ATTRIBUTE("CategorialAttribute"),
    NUMERIC_ATTRIBUTE("NumericAttribute"),
    DESCRIPTIVE_ATTRIBUTE("DescriptiveAttribute");

    private final String value;

    SemanticEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    public static SemanticEnum fromValue(String value) {
      for (SemanticEnum semantic : values()) {
        if (semantic.value.equals(value)) {
          return semantic;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  private String name;
  private SemanticEnum semantic;
  private String format;
  private Integer idx;

  public CSVColumnSemantic name(String name) {
    this.name = name;
    return this;
  }

  public CSVColumnSemantic semantic(SemanticEnum semantic) {
    this.semantic = semantic;
    return this;
  }

  public CSVColumnSemantic format(String format) {
    this.format = format;
    return this;
  }

  public void setIdx(Integer idx) {
    this.idx = idx;
  }

  public String getName() {
    return name;
  }

  public SemanticEnum getSemantic() {
    return semantic;
  }

  public String getFormat() {
    return format;
  }

  public Integer getIdx() {
    return idx;
  }

  /** A JSON object with name, semantic, format and idx; null members are left out. */
  public String toJson() {
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("name", name);
    json.put("semantic", semantic == null ? null : semantic.getValue());
    json.put("format", format);
    json.put("idx", idx);
    json.values().removeIf(value -> value == null);
    try {
      return new ObjectMapper().writeValueAsString(json);
    } catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}

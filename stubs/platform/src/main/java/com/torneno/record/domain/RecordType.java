// Stand-in for the host platform's RecordType: a record type as handed out by the record services.
package com.torneno.record.domain;

public class RecordType {
  private final RecordTypeDefinition definition;

  public RecordType(RecordTypeDefinition definition) {
    this.definition = definition;
  }

  public RecordTypeDefinition getDefinition() {
    return definition;
  }
}

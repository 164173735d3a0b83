// Stand-in for the host platform's RelationshipServiceFactory: hands out the relationship service.
package com.torneno.record.relatedrecords.service;

public interface RelationshipServiceFactory {
  RecordRelationshipService get();
}

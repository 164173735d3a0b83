// Stand-in for the host platform's AbstractProjection: applies an enum of projections to a Criteria.
package com.torneno.rdbms;

import java.util.function.Supplier;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.ResultTransformer;

public abstract class AbstractProjection {

  public interface ProjectionFieldSupplier {
    Projection getProjection();
  }

  protected final Supplier<Session> sessionSupplier;
  protected final String entityName;
  private final ResultTransformer resultTransformer;

  protected AbstractProjection(Supplier<Session> sessionSupplier, String entityName, ResultTransformer resultTransformer) {
    this.sessionSupplier = sessionSupplier;
    this.entityName = entityName;
    this.resultTransformer = resultTransformer;
  }

  // Projects the constants' projections in ordinal order and sets the transformer on the criteria.
  protected <E extends Enum<E> & ProjectionFieldSupplier> Criteria makeProjectionCriteria(Class<E> fields, Criteria criteria) {
    ProjectionList projections = Projections.projectionList();
    for (E field : fields.getEnumConstants()) {
      projections.add(field.getProjection());
    }
    return criteria.setProjection(projections).setResultTransformer(resultTransformer);
  }
}

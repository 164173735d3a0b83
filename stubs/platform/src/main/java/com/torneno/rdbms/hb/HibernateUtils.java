// Stand-in for the host platform's HibernateUtils: Criteria helpers.
package com.torneno.rdbms.hb;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public final class HibernateUtils {

  private HibernateUtils() {
  }

  // An empty collection matches nothing (no "in ()" is rendered).
  public static Criterion createInConstraint(String propertyPath, Collection<?> values) {
    if (values == null || values.isEmpty()) {
      return Restrictions.sqlRestriction("1=0");
    }
    return Restrictions.in(propertyPath, values);
  }
}

// Stand-in for the host platform's AggregatedValuesTransformer: turns aggregated rows into single values.
package com.torneno.rdbms.hb;

import org.hibernate.transform.BasicTransformerAdapter;
import org.hibernate.transform.ResultTransformer;

public final class AggregatedValuesTransformer {

  // A row [key, n1, n2] becomes the Double n1 + n2.
  public static final ResultTransformer TWO_COLUMN_SUM = new BasicTransformerAdapter() {
    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
      return ((Number) tuple[1]).doubleValue() + ((Number) tuple[2]).doubleValue();
    }
  };

  private AggregatedValuesTransformer() {
  }
}

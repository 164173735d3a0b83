/*
 * Immutable carrier for one filter: a field reference, an operator, two Value slots and a field
 * type. Records compare by all five components.
 */
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Value;

public record MiningProcessProviderFilter(String fieldQueryInfo,
                                          MiningProcessFilterOperator operator,
                                          Value value,
                                          Value secondaryValue,
                                          String fieldType){}

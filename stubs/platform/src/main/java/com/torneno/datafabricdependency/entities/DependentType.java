// Stand-in for the host platform's DependentType: the kind of design object that depends on a record type.
package com.torneno.datafabricdependency.entities;

public enum DependentType {
  MINING_PROCESS
}

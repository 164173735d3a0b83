// Stand-in for the host platform's function Id: a domain plus a name, with value equality.
package com.torneno.core.expr;

import java.util.Objects;

public final class Id {
  private final Domain domain;
  private final String name;

  public Id(Domain domain, String name) {
    this.domain = domain;
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Id && domain == ((Id) o).domain && Objects.equals(name, ((Id) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, name);
  }

  @Override
  public String toString() {
    return domain.name().toLowerCase() + "!" + name;
  }
}

// Stand-in for the host platform's EnsureCurrentUserIsInPrimaryDataSourceAspect: only its marker annotation.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EnsureCurrentUserIsInPrimaryDataSourceAspect {

  private EnsureCurrentUserIsInPrimaryDataSourceAspect() {
  }

  @Target(ElementType.METHOD)
  @Retention(RetentionPolicy.RUNTIME)
  public @interface RequiresCurrentUserInPrimaryDataSource {
  }
}

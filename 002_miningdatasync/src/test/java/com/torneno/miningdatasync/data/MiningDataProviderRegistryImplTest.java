/*
 * Checks that the provider registry refuses bad input in two ways. A lookup by an unknown factory
 * uuid throws a MiningDataProviderException whose message names that uuid. Building a registry
 * from a list that holds the same factory twice throws IllegalStateException.
 */
package com.torneno.miningdatasync.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.miningdatasync.HostFixture;
import com.torneno.miningdatasync.error.MiningDataProviderException;

import java.util.List;

import org.junit.jupiter.api.Test;

// J23: data providers are found by the uuid of their factory.
class MiningDataProviderRegistryImplTest {

  @Test
  void unknownOrDuplicateFactoriesAreRefused() {
    MiningDataProviderRegistry registry = HostFixture.bean(MiningDataProviderRegistry.class);
    assertEquals("Data provider not found: x", assertThrows(MiningDataProviderException.class,
        () -> registry.getMiningDataProvider("x", "evRT", null, List.of(), null, List.of(), List.of(), null, null))
        .getMessage());
    // Any one factory bean from the started context will do, because the same instance is passed
    // twice to trigger the duplicate check.
    MiningDataProviderFactory factory =
        HostFixture.context().getBeansOfType(MiningDataProviderFactory.class).values().iterator().next();
    assertThrows(IllegalStateException.class, () -> new MiningDataProviderRegistryImpl(List.of(factory, factory), null));
  }
}

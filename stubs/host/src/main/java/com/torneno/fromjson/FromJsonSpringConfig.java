// Stand-in for the host platform's fromJson configuration: provides the JSON-to-Value function and the function registry.
package com.torneno.fromjson;

import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.HostFunctionRegistry;
import com.torneno.fromjson.json.FromJson19r3Function;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FromJsonSpringConfig {
  @Bean
  public FromJson19r3Function fromJson19r3Function() {
    return new FromJson19r3Function();
  }

  @Bean
  public HostFunctionRegistry hostFunctionRegistry(ObjectProvider<FunctionSupplier> functionSuppliers) {
    return new HostFunctionRegistry(functionSuppliers::orderedStream);
  }
}

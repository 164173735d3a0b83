// Stand-in for the host platform's ServiceContextProvider.
package com.torneno.services.spring;

import com.torneno.services.ServiceContext;

public interface ServiceContextProvider {
  ServiceContext get();
}

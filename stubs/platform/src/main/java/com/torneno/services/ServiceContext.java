// Stand-in for the host platform's ServiceContext: the context of a service call (opaque here).
package com.torneno.services;

public class ServiceContext {
}

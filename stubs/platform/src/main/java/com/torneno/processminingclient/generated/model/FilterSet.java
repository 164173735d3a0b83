// Stand-in for the host platform's generated FilterSet: filters of a Process Mining query (none set by the module).
package com.torneno.processminingclient.generated.model;

public class FilterSet {}

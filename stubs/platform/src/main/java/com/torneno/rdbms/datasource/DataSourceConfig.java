// Stand-in for the host platform's data source settings; the Quartz stand-in keeps jobs in memory, so it carries nothing.
package com.torneno.rdbms.datasource;

public class DataSourceConfig {
}

// Stand-in for the host platform's TypeService: only handed through to CDT value classes.
package com.torneno.suiteapi.type;

public interface TypeService {
}

// Stand-in for the host platform's LegacyServiceProvider: hands out the content service.
package com.torneno.common.config;

import com.torneno.suiteapi.content.ContentService;

public interface LegacyServiceProvider {
  ContentService getContentService();
}

// Stand-in for the host platform's LocaleFormatter: fills message templates for one locale.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale == null ? Locale.US : locale;
  }

  /** MessageFormat of the template in this locale; a template without args is returned as is. */
  public String format(String template, Object... args) {
    if (args == null || args.length == 0) {
      return template;
    }
    return new MessageFormat(template, locale).format(args);
  }
}

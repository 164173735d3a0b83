// Stand-in for the host platform's BundleUtils: loads resource bundles and formats their texts.
package com.torneno.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class BundleUtils {
  private BundleUtils() {
  }

  public static ResourceBundle getBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale);
  }

  /** The text of the key; with args, {0}, {1}... are filled by MessageFormat in the bundle's locale. */
  public static String getText(ResourceBundle bundle, String key, Object... args) {
    String text = bundle.getString(key);
    if (args == null || args.length == 0) {
      return text;
    }
    return new MessageFormat(text, bundle.getLocale()).format(args);
  }
}

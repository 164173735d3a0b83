// Stand-in for the host platform's CSV log layout base: column names as the header and an optional leading timestamp.
package com.torneno.common.logging;

import java.util.List;

import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {

  public enum TimestampFormat {
    /** Milliseconds since the epoch of the logging event. */
    NUMERIC_TIMESTAMP
  }

  private List<String> columnNames = List.of();
  private TimestampFormat timestampFormat;

  protected CsvHeaderLayout() {
  }

  protected CsvHeaderLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    setColumnNamesList(columnNames);
    this.timestampFormat = timestampFormat;
  }

  public void setColumnNamesList(List<String> columnNames) {
    this.columnNames = List.copyOf(columnNames);
  }

  public void setAddTimestamp(boolean addTimestamp) {
    timestampFormat = addTimestamp ? TimestampFormat.NUMERIC_TIMESTAMP : null;
  }

  /** Null when no timestamp column is written. */
  protected TimestampFormat getTimestampFormat() {
    return timestampFormat;
  }

  @Override
  public String getHeader() {
    return toCsvLine(columnNames);
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }

  /** The values separated by commas, each quoted when it holds a comma, quote or line break; null as empty. */
  protected static String toCsvLine(List<?> values) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) {
        line.append(',');
      }
      Object value = values.get(i);
      String text = value == null ? "" : value.toString();
      if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
        text = '"' + text.replace("\"", "\"\"") + '"';
      }
      line.append(text);
    }
    return line.append(LINE_SEP).toString();
  }
}

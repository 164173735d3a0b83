// Stand-in for the host platform's CSV log layout: writes a logged List as one CSV row.
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {

  public CsvLayout() {
  }

  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames, timestampFormat);
  }

  /** A List message gives one value per element; any other message is a single value. */
  @Override
  public String format(LoggingEvent event) {
    List<Object> values = new ArrayList<>();
    if (getTimestampFormat() == TimestampFormat.NUMERIC_TIMESTAMP) {
      values.add(event.getTimeStamp());
    }
    Object message = event.getMessage();
    if (message instanceof List) {
      values.addAll((List<?>) message);
    } else {
      values.add(event.getRenderedMessage());
    }
    return toCsvLine(values);
  }
}

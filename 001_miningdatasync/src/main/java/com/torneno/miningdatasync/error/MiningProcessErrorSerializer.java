/*
 * Converts a MiningProcessError to and from Transit JSON text, encoding the text as UTF-8 in both
 * directions. The marshaller serves as the write handler keyed by class and as the read handler
 * keyed by its tag. As a result, the output of toJson read back by fromJson gives an error equal
 * to the original.
 */
package com.torneno.miningdatasync.error;

import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.Reader;
import com.cognitect.transit.TransitFactory;
import com.cognitect.transit.WriteHandler;
import com.cognitect.transit.Writer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Serializes the {@link MiningProcessError}.
 */
public class MiningProcessErrorSerializer {
  public String toJson(MiningProcessError miningProcessError) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Writer<Object> writer = TransitFactory.writer(TransitFactory.Format.JSON, out, getWriteHandlers());
    writer.write(miningProcessError);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public MiningProcessError fromJson(String miningProcessErrorJson) {
    try (ByteArrayInputStream inputStream = new ByteArrayInputStream(miningProcessErrorJson.getBytes(StandardCharsets.UTF_8))) {
      Reader reader = TransitFactory.reader(TransitFactory.Format.JSON, inputStream, getReadHandlers());
      return (MiningProcessError) reader.read();
    } catch (IOException e) {
      // This should never happen. These are in-memory classes.
      throw new IllegalStateException("Unexpected I/O error from an in-memory byte array", e);
    }
  }

  /**
   * Write handlers are looked up by the object's class and read handlers by the tag string the
   * writer emitted. Each call builds a fresh marshaller for its map.
   */
  private static Map<Class, WriteHandler<?, ?>> getWriteHandlers() {
    return Collections.singletonMap(
        MiningProcessError.class,
        new MiningProcessErrorTransitMarshaller()
    );
  }

  private static Map<String, ReadHandler<?, ?>> getReadHandlers() {
    return Collections.singletonMap(
        MiningProcessErrorTransitMarshaller.TRANSIT_TAG,
        new MiningProcessErrorTransitMarshaller()
    );
  }
}

/*
 * Converts async mining job polling messages to and from Kafka record bytes using Transit in
 * MessagePack format. Writing looks up handlers by Java class and reading looks them up by tag, so
 * the two handler maps must cover the same types: the polling message and the logger header keys
 * inside its metrics map.
 */
package com.torneno.miningdatasync.asyncjobs;

import com.appian.kafka.KafkaMessageHandler;
import com.torneno.miningdatasync.metrics.ProcessInsightsLoggerHeaders;
import com.cognitect.transit.ReadHandler;
import com.cognitect.transit.Reader;
import com.cognitect.transit.TransitFactory;
import com.cognitect.transit.WriteHandler;
import com.cognitect.transit.Writer;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

public class AsyncMiningJobMessageHandler implements KafkaMessageHandler<AsyncMiningJobPollingMessage> {

    @Override
    public byte[] toKafkaMessageValue(final AsyncMiningJobPollingMessage obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh writer over a fresh buffer is built per message, so no encoder state is carried
        // between calls.
        Writer<Object> writer = TransitFactory.writer(TransitFactory.Format.MSGPACK, out, getWriteHandlers());
        writer.write(obj);
        return out.toByteArray();
    }

    @Override
    public AsyncMiningJobPollingMessage fromKafkaMessageValue(byte[] value) throws Exception {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(value)) {
            Reader reader = TransitFactory.reader(TransitFactory.Format.MSGPACK, inputStream, getReadHandlers());
            // The cast throws ClassCastException if the top-level value decodes to anything other
            // than a polling message.
            return (AsyncMiningJobPollingMessage) reader.read();
        }
    }

    public Class<?> getSupportedMessageType() {
        return AsyncMiningJobPollingMessage.class;
    }

    /**
     * Headers need their own handler because they appear as keys of the metrics map carried in
     * each message.
     */
    protected Map<Class, WriteHandler<?,?>> getWriteHandlers() {
        return ImmutableMap.of(AsyncMiningJobPollingMessage.class, new AsyncMiningJobMessageTransitMarshaller(),
                ProcessInsightsLoggerHeaders.class, new ProcessInsightsLoggerHeaderTransitMarshaller());
    }

    /**
     * Read tags must equal the strings returned by each marshaller's tag method.
     */
    protected Map<String, ReadHandler<?, ?>> getReadHandlers() {
        return ImmutableMap.of(AsyncMiningJobMessageTransitMarshaller.ASYNC_MINING_JOB_MESSAGE_TAG, new AsyncMiningJobMessageTransitMarshaller(),
                               ProcessInsightsLoggerHeaderTransitMarshaller.LOGGER_HEADER_MESSAGE_TOKEN_TAG, new ProcessInsightsLoggerHeaderTransitMarshaller());
    }

}

package com.torneno.miningdatasync.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * Streams a MiningDataWriter as one part of a multipart upload, with a unique file name for each
 * body.
 */
public class MiningDataWriterContentBody extends AbstractContentBody {

    MiningDataWriter miningDataWriter;
    private final String fileName;

    /**
     *
     * @param miningDataWriter The MiningDataWriter that this Body will wrap, so that its data can be written out.
     * @param logName The name of the Log, to be used in generating a file name.
     * @param miningProcessProviderType The Type of Provider ie. Event or Case
     */
    public MiningDataWriterContentBody(MiningDataWriter miningDataWriter,
                                       String logName,
                                       MiningProcessProvider.MiningProcessProviderType miningProcessProviderType) {
        // The part's content type comes straight from the writer's mime type, so the writer must
        // be fully configured before this body is built.
        super(ContentType.create(miningDataWriter.getMimeType()));
        this.miningDataWriter = miningDataWriter;
        // A random UUID keeps names distinct when the same log and provider type are uploaded more
        // than once, e.g. "Orders:EVENT:<uuid>".
        this.fileName = logName + ":" + miningProcessProviderType + ":" + UUID.randomUUID();
    }

    @Override
    public String getFilename() {
        return this.fileName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        miningDataWriter.writeTo(out);
    }

    @Override
    public String getTransferEncoding() {
        return MIME.ENC_BINARY;
    }

    @Override
    public long getContentLength() {
        // -1 marks the length as unknown, since the writer streams its data and its size is not
        // known in advance.
        return -1;
    }
}

/*
 * Streams a data provider's rows into UTF-8 CSV. The provider's row keys become the header row,
 * and the provider pushes each record to an inner consumer that lines its values up under those
 * headers and prints them. After retrieval the row count decides the outcome: zero rows raises
 * ProcessSyncException, otherwise the printer is flushed. The stream is flushed but never closed,
 * so the caller keeps ownership of it.
 */
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;

public class CsvMiningDataWriter implements MiningDataWriter {

    /**
     * Every cell is quoted and rows end with a bare line feed, so the value ab prints as "ab"
     * whatever its content.
     */
    static final CSVFormat CSV_FORMAT = CSVFormat.DEFAULT
            .withQuote('"')
            .withQuoteMode(QuoteMode.ALL)
            .withRecordSeparator("\n");

    private final MiningDataProvider miningDataProvider;


    private class CsvMiningDataConsumer implements MiningDataConsumer {

        private final List<String> headers;
        private final CSVPrinter csvPrinter;
        /**
         * Counts the records printed; writeTo reads it once retrieval returns.
         */
        private int rowCount;

        public CsvMiningDataConsumer(List<String> headers, CSVPrinter csvPrinter) {
            this.headers = headers;
            this.csvPrinter = csvPrinter;
        }

        @Override
        public void onRecordInstance(Map<String, Object> recordInstance) {
            List<Object> values = getCsvRow(recordInstance, headers);
            writeRowToCsv(csvPrinter, values);
            rowCount++;
        }

        public int getRowCount() {
            return rowCount;
        }
    }

    public CsvMiningDataWriter(MiningDataProvider miningDataProvider) {
        this.miningDataProvider = miningDataProvider;
    }

    public void writeTo(OutputStream os) throws IOException {
        List<String> headers = miningDataProvider.getDataRowKeys();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        // withHeader makes the printer emit the header row itself before any record.
        CSVPrinter csvPrinter = new CSVPrinter(outputStreamWriter, CSV_FORMAT.withHeader(headers.toArray(new String[0])));
        CsvMiningDataConsumer csvMiningDataConsumer = new CsvMiningDataConsumer(headers, csvPrinter);
        miningDataProvider.retrieveDataRows(csvMiningDataConsumer);
        // A provider that delivers no record leaves only the header buffered, and the exception is
        // thrown before flushing, so even the header may not reach the stream.
        if (csvMiningDataConsumer.getRowCount() == 0) {
            throw new ProcessSyncException(ErrorCode.MINING_PROCESS_SYNC_FAILED_BECAUSE_NO_RECORD_DATA);
        }
        csvPrinter.flush();
    }

    @Override
    public String getMimeType() {
        return "text/csv";
    }

    /**
     * CSV printer writes each item in collection as a row in the CSV file. Every cell is quoted and quotes inside a cell are doubled.
     *
     * @param csvPrinter CSV printer is the object that allows you to write to CSV
     * @param values     Objects in each cell
     */
    private void writeRowToCsv(CSVPrinter csvPrinter, List<Object> values) {
        try {
            csvPrinter.printRecord(values);
        } catch (IOException e) {
            // onRecordInstance declares no checked exceptions, so the IOException is wrapped and
            // propagates out of retrieveDataRows unchecked.
            throw new RuntimeException("Exception while attempting to write to CSVPrinter", e);
        }
    }

    private List<Object> getCsvRow(Map<String, Object> data, List<String> headers) {
        List<Object> objectValues = new ArrayList<>();
        for (String header : headers) {
            // A key missing from the record gives a null cell, and record keys outside the headers
            // are dropped.
            Object value = data.get(header);
            objectValues.add(value);
        }
        return objectValues;
    }

}

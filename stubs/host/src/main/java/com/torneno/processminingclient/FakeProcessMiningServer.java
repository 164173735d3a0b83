// Stand-in for the Process Mining server: keeps logs in memory, built from CSV or parquet files uploaded to the fake S3 server.
package com.torneno.processminingclient;

import blue.strategic.parquet.Hydrator;
import blue.strategic.parquet.ParquetReader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torneno.processminingclient.error.ProcessMiningClientErrorCode;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ApiLogsCsvCaseAttributesEventSemanticsPostRequest1;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdThorGet200Response;
import com.torneno.processminingclient.generated.model.ApiV4LogsLogIdAsyncReplaceLogPostRequest;
import com.torneno.processminingclient.generated.model.CSVColumnSemantic;
import com.torneno.processminingclient.generated.model.CSVColumnSemantic.SemanticEnum;
import com.torneno.processminingclient.generated.model.ImportJobReport;
import com.torneno.processminingclient.generated.model.Log;
import com.torneno.processminingclient.generated.model.LogStatisticsV3;
import com.torneno.processminingclient.generated.model.UploadCredentialsResponse;
import com.torneno.processminingclient.request.SendEventLogRequest;
import com.torneno.processminingclient.request.SendEventLogWithCaseAttributesRequest;
import com.torneno.processminingclient.result.ProcessMiningLog;
import com.torneno.processminingclient.result.SendLogResult;
import com.torneno.processminingclient.s3.FakeS3Server;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Ids are "log-1", "log-2"... and "job-1"... per instance. Upload credentials point at bucket/path of
 * the fake S3 server; the request's file names are read there as path + "/" + name (a CSV object, or a
 * prefix of parquet files with their column alias JSON). Statistics:
 * numTraces = distinct CASE_ID values, numEvents = event rows, average and median case duration in
 * MILLISECONDS (a case lasts from its earliest to its latest START/COMPLETE timestamp).
 * An async import job reads its files at its first status poll: COMPLETED with the log id, or
 * DISCARDED with the error messages. Tests may script thor statuses, job reports and failures.
 */
public class FakeProcessMiningServer implements ProcessMiningClientService {

  /** A log held by the server; the fields are for tests to read. */
  public static class HeldLog {
    public final String id;
    public String name;
    public String description;
    public String timeZone;
    public Integer inactivityTimeoutMinutes;
    public boolean shared;
    public LogStatisticsV3 statistics;
    public List<String> eventClasses;

    HeldLog(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  private record Import(String name, Table events, Table cases, String timeZone) {}

  private static final class Job {
    final Object request;
    final String logIdToReplace;
    ImportJobReport report;

    Job(Object request, String logIdToReplace) {
      this.request = request;
      this.logIdToReplace = logIdToReplace;
    }
  }

  private static final String PARQUET_COLUMN_ALIASES = "prqt_column_aliases.json";

  private final String bucket;
  private final String path;
  private final String kmsKeyAlias;
  private final Map<String, HeldLog> logs = new LinkedHashMap<>();
  private final Map<String, Job> jobs = new HashMap<>();
  private final Map<String, Deque<ApiV3LogsLogIdThorGet200Response.StatusEnum>> thorScripts = new HashMap<>();
  private final Map<String, Deque<ImportJobReport>> jobScripts = new HashMap<>();
  private final Map<String, ProcessMiningClientErrorCode> failures = new HashMap<>();
  private final List<String> calls = new ArrayList<>();
  private Object lastRequest;
  private int lastLogNumber;
  private int lastJobNumber;
  private int lastKeyNumber;

  public FakeProcessMiningServer() {
    this("b", "tenant/uploads", "alias/k");
  }

  public FakeProcessMiningServer(String bucket, String path, String kmsKeyAlias) {
    this.bucket = bucket;
    this.path = path;
    this.kmsKeyAlias = kmsKeyAlias;
  }

  // ---- test controls ----

  public synchronized HeldLog heldLog(String logId) {
    return logs.get(logId);
  }

  /** The calls received, as "method" or "method id" (log or job id), in order. */
  public synchronized List<String> calls() {
    return List.copyOf(calls);
  }

  /** The request object of the last create/update call. */
  public synchronized Object lastRequest() {
    return lastRequest;
  }

  /** getThorStatus(logId) answers these in order, then keeps answering the last one. */
  public synchronized void scriptThorStatus(
      String logId, ApiV3LogsLogIdThorGet200Response.StatusEnum... statuses) {
    thorScripts.put(logId, new ArrayDeque<>(Arrays.asList(statuses)));
  }

  /** getAsyncUploadLogJobStatus(jobId) answers these in order, then keeps answering the last one. */
  public synchronized void scriptJobReports(String jobId, ImportJobReport... reports) {
    jobScripts.put(jobId, new ArrayDeque<>(Arrays.asList(reports)));
  }

  /** The next call of the named method (e.g. "createLog") throws a client exception with this code. */
  public synchronized void failNext(String method, ProcessMiningClientErrorCode code) {
    failures.put(method, code);
  }

  // ---- the client calls ----

  @Override
  public synchronized UploadCredentialsResponse getUploadCredentials(ProcessMiningCredential credential)
      throws ProcessMiningClientException {
    enter("getUploadCredentials", null, credential);
    int n = ++lastKeyNumber;
    return new UploadCredentialsResponse(
        bucket, path, kmsKeyAlias, "temp-access-key-" + n, "temp-secret-" + n, "temp-token-" + n);
  }

  @Override
  public synchronized SendLogResult createLog(ProcessMiningCredential credential, Object request)
      throws ProcessMiningClientException {
    enter("createLog", null, credential);
    lastRequest = request;
    return new SendLogResult(importLog(request, null));
  }

  @Override
  public synchronized String createLogAsync(
      ProcessMiningCredential credential, ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 request)
      throws ProcessMiningClientException {
    enter("createLogAsync", null, credential);
    lastRequest = request;
    return newJob(request, null);
  }

  @Override
  public synchronized SendLogResult updateLog(
      ProcessMiningCredential credential, String logId, Object request)
      throws ProcessMiningClientException {
    enter("updateLog", logId, credential);
    lastRequest = request;
    return new SendLogResult(importLog(request, held(logId).id));
  }

  @Override
  public synchronized String updateLogAsync(
      ProcessMiningCredential credential, String logId, ApiV4LogsLogIdAsyncReplaceLogPostRequest request)
      throws ProcessMiningClientException {
    enter("updateLogAsync", logId, credential);
    lastRequest = request;
    return newJob(request, held(logId).id);
  }

  @Override
  public synchronized Log getLog(ProcessMiningCredential credential, String logId, boolean withStatistics)
      throws ProcessMiningClientException {
    enter("getLog", logId, credential);
    HeldLog log = held(logId);
    return new Log().logStatistic(withStatistics ? log.statistics : null);
  }

  @Override
  public synchronized ApiV3LogsLogIdThorGet200Response getThorStatus(
      ProcessMiningCredential credential, String logId) throws ProcessMiningClientException {
    enter("getThorStatus", logId, credential);
    Deque<ApiV3LogsLogIdThorGet200Response.StatusEnum> script = thorScripts.get(logId);
    if (script != null && !script.isEmpty()) {
      return new ApiV3LogsLogIdThorGet200Response()
          .status(script.size() > 1 ? script.poll() : script.peek());
    }
    held(logId);
    return new ApiV3LogsLogIdThorGet200Response().status(ApiV3LogsLogIdThorGet200Response.StatusEnum.UP);
  }

  @Override
  public synchronized void startThorWarmupAndSetOptionalInactivityTimeout(
      ProcessMiningCredential credential, String logId, Integer inactivityTimeoutMinutesOrNull)
      throws ProcessMiningClientException {
    enter("startThorWarmupAndSetOptionalInactivityTimeout", logId, credential);
    HeldLog log = held(logId);
    if (inactivityTimeoutMinutesOrNull != null) {
      log.inactivityTimeoutMinutes = inactivityTimeoutMinutesOrNull;
    }
  }

  @Override
  public synchronized void deleteLog(ProcessMiningCredential credential, String logId)
      throws ProcessMiningClientException {
    enter("deleteLog", logId, credential);
    logs.remove(held(logId).id);
  }

  @Override
  public synchronized void patchLogData(
      ProcessMiningCredential credential, String logId, String name, String description, String timeZone)
      throws ProcessMiningClientException {
    enter("patchLogData", logId, credential);
    HeldLog log = held(logId);
    log.name = name;
    log.description = description;
    log.timeZone = timeZone;
  }

  @Override
  public synchronized ImportJobReport getAsyncUploadLogJobStatus(
      ProcessMiningCredential credential, String jobId) throws ProcessMiningClientException {
    enter("getAsyncUploadLogJobStatus", jobId, credential);
    Deque<ImportJobReport> script = jobScripts.get(jobId);
    if (script != null && !script.isEmpty()) {
      return script.size() > 1 ? script.poll() : script.peek();
    }
    Job job = jobs.get(jobId);
    if (job == null) {
      throw new ProcessMiningClientException(
          ProcessMiningClientErrorCode.RESOURCE_NOT_FOUND, "No import job " + jobId);
    }
    if (job.report == null) {
      try {
        String logId = importLog(job.request, job.logIdToReplace);
        job.report = new ImportJobReport().status(ImportJobReport.StatusEnum.COMPLETED).logId(logId);
      } catch (ProcessMiningClientException e) {
        job.report = new ImportJobReport()
            .status(ImportJobReport.StatusEnum.DISCARDED)
            .errors(new ArrayList<>(List.of(e.getMessage())));
      }
    }
    return job.report;
  }

  @Override
  public synchronized void shareLog(ProcessMiningCredential credential, String logId)
      throws ProcessMiningClientException {
    enter("shareLog", logId, credential);
    held(logId).shared = true;
  }

  @Override
  public synchronized List<ProcessMiningLog> getAllLogs(
      ProcessMiningCredential credential, boolean withStatistics) throws ProcessMiningClientException {
    enter("getAllLogs", null, credential);
    List<ProcessMiningLog> all = new ArrayList<>();
    for (HeldLog log : logs.values()) {
      LogStatisticsV3 s = log.statistics;
      all.add(new ProcessMiningLog(log.id, withStatistics
          ? new ProcessMiningLog.Statistics(s.getAvgTraceDuration(), s.getMedianTraceDuration(), s.getNumTraces())
          : null));
    }
    return all;
  }

  /** The distinct ACTION values of a held log in order of first appearance, or null if not held. */
  public synchronized String[] eventClasses(String logId) {
    calls.add("eventClasses " + logId);
    HeldLog log = logs.get(logId);
    return log == null ? null : log.eventClasses.toArray(new String[0]);
  }

  // ---- internals ----

  private void enter(String method, String id, ProcessMiningCredential credential)
      throws ProcessMiningClientException {
    calls.add(id == null ? method : method + " " + id);
    ProcessMiningClientErrorCode failure = failures.remove(method);
    if (failure != null) {
      throw new ProcessMiningClientException(failure, "Scripted failure of " + method);
    }
    if (credential == null) {
      throw new ProcessMiningClientException(
          ProcessMiningClientErrorCode.INVALID_CREDENTIALS, "No credential");
    }
  }

  private HeldLog held(String logId) throws ProcessMiningClientException {
    HeldLog log = logs.get(logId);
    if (log == null) {
      throw new ProcessMiningClientException(ProcessMiningClientErrorCode.RESOURCE_NOT_FOUND, "No log " + logId);
    }
    return log;
  }

  private String newJob(Object request, String logIdToReplace) {
    String jobId = "job-" + (++lastJobNumber);
    jobs.put(jobId, new Job(request, logIdToReplace));
    return jobId;
  }

  /** Reads the files of the request and stores a new log, or replaces the data of logIdToReplace. */
  private String importLog(Object request, String logIdToReplace) throws ProcessMiningClientException {
    Import data = toImport(request);
    ZoneId zone = ZoneId.of(data.timeZone() == null ? "UTC" : data.timeZone());
    Table events = data.events();
    if (events == null) {
      throw badRequest("Missing event file");
    }
    if (data.cases() != null) {
      data.cases().column(SemanticEnum.CASE_ID);
    }
    int caseColumn = events.column(SemanticEnum.CASE_ID);
    int actionColumn = events.column(SemanticEnum.ACTION);
    Map<String, long[]> caseSpans = new LinkedHashMap<>();
    Set<String> actions = new LinkedHashSet<>();
    for (List<String> row : events.rows()) {
      actions.add(row.get(actionColumn));
      long[] span = caseSpans.computeIfAbsent(row.get(caseColumn), k -> new long[] {Long.MAX_VALUE, Long.MIN_VALUE});
      for (CSVColumnSemantic semantic : events.semantics()) {
        if (semantic.getSemantic() == SemanticEnum.START || semantic.getSemantic() == SemanticEnum.COMPLETE) {
          String value = row.get(events.column(semantic));
          if (!value.isEmpty()) {
            long time = epochMillis(value, semantic.getFormat(), zone);
            span[0] = Math.min(span[0], time);
            span[1] = Math.max(span[1], time);
          }
        }
      }
    }
    long[] durations = caseSpans.values().stream()
        .mapToLong(span -> span[0] <= span[1] ? span[1] - span[0] : 0).sorted().toArray();
    int n = durations.length;
    LogStatisticsV3 statistics = new LogStatisticsV3()
        .numTraces((long) n)
        .numEvents((long) events.rows().size())
        .avgTraceDuration(n == 0 ? null : Arrays.stream(durations).average().getAsDouble())
        .medianTraceDuration(n == 0 ? null : (durations[(n - 1) / 2] + durations[n / 2]) / 2.0);
    HeldLog log = logIdToReplace != null ? logs.get(logIdToReplace) : null;
    if (log == null) {
      log = new HeldLog(logIdToReplace != null ? logIdToReplace : "log-" + (++lastLogNumber), data.name());
      logs.put(log.id, log);
    }
    log.timeZone = zone.getId();
    log.statistics = statistics;
    log.eventClasses = new ArrayList<>(actions);
    return log.id;
  }

  private Import toImport(Object request) throws ProcessMiningClientException {
    if (request instanceof ApiLogsCsvCaseAttributesEventSemanticsPostRequest1 r) {
      return new Import(r.getLogName(), table(r.getEventCSVFile(), r.getEventSemantics()),
          table(r.getCaseAttributeFile(), r.getCaseSemantics()), r.getTimeZone());
    } else if (request instanceof ApiV4LogsLogIdAsyncReplaceLogPostRequest r) {
      return new Import(null, table(r.getEventCSVFile(), r.getEventSemantics()),
          table(r.getCaseAttributeFile(), r.getCaseSemantics()), r.getTimeZone());
    } else if (request instanceof SendEventLogRequest r) {
      return new Import(r.getLogName(), Table.parse(body(r.getEventsFile()), semantics(r.getEventSemantics())),
          null, null);
    } else if (request instanceof SendEventLogWithCaseAttributesRequest r) {
      return new Import(r.getLogName(), Table.parse(body(r.getEventsFile()), semantics(r.getEventSemantics())),
          Table.parse(body(r.getCaseFile()), semantics(r.getCaseSemantics())), null);
    }
    throw badRequest("Unsupported request " + request);
  }

  /**
   * The uploaded file (null name: no file): a CSV object, or a prefix holding .parquet files and the
   * column alias JSON.
   */
  private Table table(String name, List<CSVColumnSemantic> semantics) throws ProcessMiningClientException {
    if (name == null) {
      return null;
    }
    String key = path + "/" + name;
    byte[] content = FakeS3Server.object(bucket, key);
    if (content != null) {
      return Table.parse(content, semantics);
    }
    byte[] aliases = FakeS3Server.object(bucket, key + "/" + PARQUET_COLUMN_ALIASES);
    if (aliases == null) {
      throw badRequest("File not found: s3://" + bucket + "/" + key);
    }
    List<byte[]> parquetFiles = FakeS3Server.objectNames().stream()
        .filter(object -> object.startsWith(bucket + "/" + key + "/") && object.endsWith(".parquet")).sorted()
        .map(object -> FakeS3Server.object(bucket, object.substring(bucket.length() + 1))).toList();
    return Table.parquet(parquetFiles, aliases, semantics);
  }

  private static byte[] body(ContentBody body) throws ProcessMiningClientException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      body.writeTo(out);
      return out.toByteArray();
    } catch (IOException | RuntimeException e) {
      throw badRequest("Unreadable file: " + e);
    }
  }

  private static List<CSVColumnSemantic> semantics(String json) throws ProcessMiningClientException {
    try {
      List<CSVColumnSemantic> semantics = new ArrayList<>();
      for (Map<String, Object> m : new ObjectMapper().readValue(json, new TypeReference<List<Map<String, Object>>>() {})) {
        CSVColumnSemantic semantic = new CSVColumnSemantic().name((String) m.get("name"))
            .semantic(SemanticEnum.fromValue((String) m.get("semantic"))).format((String) m.get("format"));
        semantic.setIdx((Integer) m.get("idx"));
        semantics.add(semantic);
      }
      return semantics;
    } catch (IOException | RuntimeException e) {
      throw badRequest("Unreadable semantics: " + e);
    }
  }

  private static long epochMillis(String value, String format, ZoneId zone) throws ProcessMiningClientException {
    try {
      TemporalAccessor parsed = DateTimeFormatter.ofPattern(format).withZone(zone).parse(value);
      try {
        return Instant.from(parsed).toEpochMilli();
      } catch (DateTimeException dateOnly) {
        return LocalDate.from(parsed).atStartOfDay(zone).toInstant().toEpochMilli();
      }
    } catch (RuntimeException e) {
      throw badRequest("Cannot read timestamp '" + value + "' with format '" + format + "'");
    }
  }

  private static ProcessMiningClientException badRequest(String message) {
    return new ProcessMiningClientException(ProcessMiningClientErrorCode.BAD_REQUEST, message);
  }

  /** A parsed CSV file (first row = header) or parquet files with their column semantics. */
  private record Table(List<String> header, List<List<String>> rows, List<CSVColumnSemantic> semantics) {
    /**
     * Rows of parquet files of one schema (missing values as ""). A column takes the request's semantic
     * named by the longest alias pattern ("*" for any text) that matches the column's name.
     */
    static Table parquet(List<byte[]> files, byte[] aliasJson, List<CSVColumnSemantic> semantics)
        throws ProcessMiningClientException {
      if (semantics == null) {
        throw badRequest("Missing column semantics");
      }
      try {
        Map<String, String> aliases = new ObjectMapper().readValue(aliasJson, new TypeReference<Map<String, String>>() {});
        List<String> header = List.of();
        List<List<String>> rows = new ArrayList<>();
        for (byte[] content : files) {
          Path file = Files.createTempFile("import", ".parquet");
          try {
            Files.write(file, content);
            List<String> columns = ParquetReader.readMetadata(file.toFile()).getFileMetaData().getSchema().getFields()
                .stream().map(org.apache.parquet.schema.Type::getName).toList();
            header = columns;
            try (Stream<List<String>> read = ParquetReader.streamContent(file.toFile(), new Hydrator<String[], List<String>, String[]>() {
              @Override
              public String[] start() {
                String[] row = new String[columns.size()];
                Arrays.fill(row, "");
                return row;
              }

              @Override
              public String[] add(String[] row, String[] column, Object value) {
                row[columns.indexOf(column[0])] = String.valueOf(value);
                return row;
              }

              @Override
              public List<String> finish(String[] row) {
                return Arrays.asList(row);
              }
            })) {
              read.forEach(rows::add);
            }
          } finally {
            Files.delete(file);
          }
        }
        List<CSVColumnSemantic> mapped = new ArrayList<>();
        for (int i = 0; i < header.size(); i++) {
          String column = header.get(i);
          String alias = aliases.keySet().stream()
              .filter(pattern -> Pattern.matches(Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote)
                  .collect(Collectors.joining(".*")), column))
              .max(Comparator.comparingInt(String::length)).orElse(null);
          for (CSVColumnSemantic semantic : semantics) {
            if (alias != null && semantic.getName().equals(aliases.get(alias))) {
              CSVColumnSemantic columnSemantic = new CSVColumnSemantic().name(semantic.getName())
                  .semantic(semantic.getSemantic()).format(semantic.getFormat());
              columnSemantic.setIdx(i);
              mapped.add(columnSemantic);
            }
          }
        }
        return new Table(header, rows, mapped);
      } catch (IOException | RuntimeException e) {
        throw badRequest("Unreadable parquet: " + e);
      }
    }

    static Table parse(byte[] csv, List<CSVColumnSemantic> semantics) throws ProcessMiningClientException {
      if (semantics == null) {
        throw badRequest("Missing column semantics");
      }
      try (CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build()
          .parse(new InputStreamReader(new ByteArrayInputStream(csv), StandardCharsets.UTF_8))) {
        List<List<String>> rows = new ArrayList<>();
        for (CSVRecord record : parser) {
          if (record.size() != parser.getHeaderNames().size()) {
            throw badRequest("Row " + record.getRecordNumber() + " has " + record.size() + " columns");
          }
          rows.add(record.toList());
        }
        return new Table(parser.getHeaderNames(), rows, semantics);
      } catch (IOException | RuntimeException e) {
        throw badRequest("Unreadable CSV: " + e);
      }
    }

    int column(SemanticEnum wanted) throws ProcessMiningClientException {
      for (CSVColumnSemantic semantic : semantics) {
        if (semantic.getSemantic() == wanted) {
          return column(semantic);
        }
      }
      throw badRequest("No column with semantic " + wanted.getValue());
    }

    int column(CSVColumnSemantic semantic) throws ProcessMiningClientException {
      int index = semantic.getIdx() != null ? semantic.getIdx() : header.indexOf(semantic.getName());
      if (index < 0 || index >= header.size()) {
        throw badRequest("No column '" + semantic.getName() + "'");
      }
      return index;
    }
  }
}

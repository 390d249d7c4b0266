/*
 * Runs the library's transforms on small hand-built inputs in a `TestPipeline` and checks their
 * outputs against expected accums. Helpers build keys under the major key "test", data points
 * whose element time equals their own timestamp, and accums covering one whole minute. Each
 * pipeline test builds its graph and `PAssert` checks first and only then calls `run()`, because
 * the assertions are evaluated during the run. `assertRectangles` shares this pattern across the
 * `PerfectRectangles` cases, and the options test uses no pipeline.
 */
package com.google.dataflow.sample.timeseriesflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.Data;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSDataPoint;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.dataflow.sample.timeseriesflow.graph.GenerateComputations;
import com.google.dataflow.sample.timeseriesflow.metrics.utils.CreateCompositeTSAccum;
import com.google.dataflow.sample.timeseriesflow.metrics.utils.TSKeyRemapping;
import com.google.dataflow.sample.timeseriesflow.options.TFXOptions;
import com.google.dataflow.sample.timeseriesflow.options.TSOutputPipelineOptions;
import com.google.dataflow.sample.timeseriesflow.transforms.ConvertAccumToSequence;
import com.google.dataflow.sample.timeseriesflow.transforms.MergeAllTypeCompsInSameKeyWindow;
import com.google.dataflow.sample.timeseriesflow.transforms.PerfectRectangles;
import com.google.dataflow.sample.timeseriesflow.verifier.TSDataPointVerifier;
import com.google.protobuf.util.Timestamps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.beam.sdk.Pipeline.PipelineExecutionException;
import org.apache.beam.sdk.options.PipelineOptionsFactory;
import org.apache.beam.sdk.testing.PAssert;
import org.apache.beam.sdk.testing.TestPipeline;
import org.apache.beam.sdk.transforms.Create;
import org.apache.beam.sdk.transforms.Values;
import org.apache.beam.sdk.transforms.windowing.FixedWindows;
import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.apache.beam.sdk.values.TimestampedValue;
import org.joda.time.Duration;
import org.joda.time.Instant;
import org.junit.Rule;
import org.junit.Test;

public class TimeSeriesFlowTest {

  private static final TSKey A = key("A");
  private static final TSKey B = key("B");
  private static final Duration MINUTE = Duration.standardMinutes(1);

  @Rule public final transient TestPipeline pipeline = TestPipeline.create();

  private static TSKey key(String minorKey) {
    return TSKey.newBuilder().setMajorKey("test").setMinorKeyString(minorKey).build();
  }

  private static Instant minute(long minute) {
    // Minutes to epoch milliseconds, e.g. `minute(3)` is 180000 ms, used as absolute stop times.
    return new Instant(minute * 60_000);
  }

  private static TimestampedValue<TSDataPoint> point(TSKey key, long second, double value) {
    // Element time and point timestamp come from the same second, so point(A, 30, 3) sits at 30000
    // ms with a 30 s timestamp and passes the verifier.
    return TimestampedValue.of(
        TSDataPoint.newBuilder()
            .setKey(key)
            .setData(Data.newBuilder().setDoubleVal(value))
            .setTimestamp(Timestamps.fromSeconds(second))
            .build(),
        new Instant(second * 1000));
  }

  /** The accum of the window of {@code minute}, with metrics given as name, value pairs. */
  private static TSAccum accum(TSKey key, long minute, Object... metrics) {
    // Boundaries are whole minutes, so accum(A, 2, ...) covers 120 s up to 180 s.
    TSAccum.Builder accum =
        TSAccum.newBuilder()
            .setKey(key)
            .setLowerWindowBoundary(Timestamps.fromSeconds(minute * 60))
            .setUpperWindowBoundary(Timestamps.fromSeconds(minute * 60 + 60));
    // Metrics are read as alternating name and value; values go through `Number` so int literals
    // work, and no metrics gives an empty data store, as in accum(A, 1).
    for (int i = 0; i < metrics.length; i += 2) {
      double value = ((Number) metrics[i + 1]).doubleValue();
      accum.putDataStore((String) metrics[i], Data.newBuilder().setDoubleVal(value).build());
    }
    return accum.build();
  }

  private static TimestampedValue<KV<TSKey, TSAccum>> atWindowEnd(TSAccum accum) {
    // Stamped one millisecond before the upper boundary, e.g. 59999 ms for minute 0, so the accum
    // falls inside the fixed window it describes rather than the next one.
    return TimestampedValue.of(
        KV.of(accum.getKey(), accum),
        new Instant(Timestamps.toMillis(accum.getUpperWindowBoundary()) - 1));
  }

  /**
   * Type-2 computation for the test: an accum whose only metric is COUNT, the number of accums in
   * the sequence.
   */
  private static TSAccum count(TSAccumSequence sequence) {
    Data count = Data.newBuilder().setDoubleVal(sequence.getAccumsCount()).build();
    return TSAccum.newBuilder().putDataStore("COUNT", count).build();
  }

  @Test
  public void computationsGiveType1MetricsFilledGapsAndType2OfFullSequences() {
    // A's points at 0 s and 30 s land in minute 0 (sum 4, max 3, min 1). Minute 1 has no A point,
    // and the expected result repeats minute 0's values there. The point at 130 s gives minute 2.
    PCollection<TSAccum> accums =
        pipeline
            .apply(
                Create.timestamped(
                    point(A, 30, 3), point(A, 0, 1), point(A, 130, 5),
                    point(B, 10, 2), point(B, 70, 4), point(B, 130, 6)))
            .apply(
                GenerateComputations.builder()
                    .setType1FixedWindow(MINUTE)
                    .setType2SlidingWindowDuration(Duration.standardMinutes(2))
                    .setPerfectRectangles(
                        PerfectRectangles.builder()
                            .setFixedWindowDuration(MINUTE)
                            .setEnableHoldAndPropogate(true)
                            .setAbsoluteStopTime(minute(3))
                            .build())
                    .setType2Computations(List.of(TimeSeriesFlowTest::count))
                    .build())
            .apply(Values.create());

    // B has one point per minute (10 s, 70 s, 130 s), so each minute's SUM, MAX and MIN equal that
    // point's value; COUNT appears only for minutes 1 and 2.
    PAssert.that(accums)
        .containsInAnyOrder(
            accum(A, 0, "SUM", 4, "MAX", 3, "MIN", 1),
            accum(A, 1, "SUM", 4, "MAX", 3, "MIN", 1, "COUNT", 2),
            accum(A, 2, "SUM", 5, "MAX", 5, "MIN", 5, "COUNT", 2),
            accum(B, 0, "SUM", 2, "MAX", 2, "MIN", 2),
            accum(B, 1, "SUM", 4, "MAX", 4, "MIN", 4, "COUNT", 2),
            accum(B, 2, "SUM", 6, "MAX", 6, "MIN", 6, "COUNT", 2));
    pipeline.run();
  }

  @Test
  public void verifierPassesATimeMismatchWhenAllowed() {
    // The point's own timestamp is 60 s but its element time is 0, a 60000 ms mismatch.
    TSDataPoint point = point(A, 60, 2).getValue();
    PCollection<TSDataPoint> output =
        pipeline
            .apply(Create.timestamped(TimestampedValue.of(point, new Instant(0))))
            .apply(TSDataPointVerifier.builder().setAllowIncorrectTimeMismatch(true).build());

    PAssert.that(output).containsInAnyOrder(point);
    pipeline.run();
  }

  @Test
  public void verifierFailsThePipelineOnATimeMismatch() {
    pipeline
        .apply(Create.timestamped(TimestampedValue.of(point(A, 60, 2).getValue(), new Instant(0))))
        .apply(TSDataPointVerifier.create());

    // The `DoFn`'s `IllegalStateException` reaches the test wrapped as the cause of
    // `PipelineExecutionException`.
    Exception failure = assertThrows(PipelineExecutionException.class, pipeline::run);
    assertEquals(IllegalStateException.class, failure.getCause().getClass());
  }

  @Test
  public void sequencesAreOrderedByTime() {
    TSAccum a0 = accum(A, 0, "SUM", 1);
    TSAccum a1 = accum(A, 1, "SUM", 2);
    TSAccum a2 = accum(A, 2, "SUM", 3);
    PCollection<TSAccumSequence> sequences =
        pipeline
            .apply(Create.timestamped(atWindowEnd(a1), atWindowEnd(a0), atWindowEnd(a2)))
            .apply(
                ConvertAccumToSequence.builder()
                    .setWindow(Window.into(FixedWindows.of(Duration.standardMinutes(3))))
                    .build());

    PAssert.that(sequences)
        .containsInAnyOrder(
            TSAccumSequence.newBuilder().setKey(A).addAllAccums(List.of(a0, a1, a2)).build());
    pipeline.run();
  }

  @Test
  public void mergeJoinsTheAccumsOfAKeyAndWindowLessExcludedMetrics() {
    // Both accums share key A and minute 0, so their data stores are expected to merge into one,
    // minus the excluded "Y".
    PCollection<KV<TSKey, TSAccum>> merged =
        pipeline
            .apply(
                Create.timestamped(
                    atWindowEnd(accum(A, 0, "SUM", 1)), atWindowEnd(accum(A, 0, "X", 2, "Y", 3))))
            .apply(Window.into(FixedWindows.of(MINUTE)))
            .apply(
                MergeAllTypeCompsInSameKeyWindow.create()
                    .builder()
                    .setMetricExcludeList(List.of("Y"))
                    .build());

    PAssert.that(merged)
        .containsInAnyOrder(KV.of(A, accum(A, 0, "SUM", 1, "X", 2)));
    pipeline.run();
  }

  @Test
  public void compositeAccumHoldsTheMetricsOfTheListedKeys() {
    TSKey composite = key("A-B");
    // Key C is not in the combine list and is absent from the output. The composite key's minor
    // string joins the listed minor keys, and each metric name is prefixed with its source key's
    // minor key.
    PCollection<KV<TSKey, TSAccum>> output =
        pipeline
            .apply(
                Create.timestamped(
                    atWindowEnd(accum(A, 0, "SUM", 1)),
                    atWindowEnd(accum(B, 0, "SUM", 2)),
                    atWindowEnd(accum(key("C"), 0, "SUM", 3))))
            .apply(Window.into(FixedWindows.of(MINUTE)))
            .apply(CreateCompositeTSAccum.builder().setKeysToCombineList(List.of(A, B)).build());

    PAssert.that(output)
        .containsInAnyOrder(KV.of(composite, accum(composite, 0, "A-SUM", 1, "B-SUM", 2)));
    pipeline.run();
  }

  @Test
  public void remappingSendsAMappedKeyOnUnderEachNewKeyAndPassesOthers() {
    HashMap<TSKey, Set<TSKey>> keyMap = new HashMap<>();
    // A maps to two new keys, so its value 1 is expected once under X and once under Y, while
    // unmapped B passes through unchanged.
    keyMap.put(A, Set.of(key("X"), key("Y")));
    PCollection<KV<TSKey, Integer>> output =
        pipeline
            .apply(Create.of(KV.of(A, 1), KV.of(B, 2)))
            .apply(TSKeyRemapping.<Integer>builder().setKeyMap(keyMap).build());

    PAssert.that(output).containsInAnyOrder(KV.of(key("X"), 1), KV.of(key("Y"), 1), KV.of(B, 2));
    pipeline.run();
  }

  @Test
  public void optionsParseFromArguments() {
    String[] args = {
      "--interchangeLocation=gs://b/m",
      "--bigQueryTableForTSAccumOutputLocation=p:d.t",
      "--pubSubTopicForTSAccumOutputLocation=projects/p/topics/t"
    };
    // Registering `TFXOptions` lets `--interchangeLocation` be recognised when the arguments are
    // parsed into options.
    PipelineOptionsFactory.register(TFXOptions.class);
    TSOutputPipelineOptions options =
        PipelineOptionsFactory.fromArgs(args).as(TSOutputPipelineOptions.class);

    assertEquals("gs://b/m", options.as(TFXOptions.class).getInterchangeLocation());
    assertEquals("p:d.t", options.getBigQueryTableForTSAccumOutputLocation());
    assertEquals("projects/p/topics/t", options.getPubSubTopicForTSAccumOutputLocation());
  }

  /** Asserts the one-minute rectangles of the accums, which are handed over latest first. */
  private void assertRectangles(
      PerfectRectangles.Builder rectangles, List<TSAccum> accums, TSAccum... expected) {
    List<TimestampedValue<KV<TSKey, TSAccum>>> input = new ArrayList<>();
    // Inserting at index 0 reverses the list, so the accums reach `Create` latest first.
    accums.forEach(accum -> input.add(0, atWindowEnd(accum)));
    PAssert.that(
            pipeline
                .apply(Create.timestamped(input))
                .apply(rectangles.setFixedWindowDuration(MINUTE).build())
                .apply(Values.create()))
        .containsInAnyOrder(expected);
    pipeline.run();
  }

  @Test
  public void rectanglesHoldDataUntilTheTtlOrStopTimeGoOnAtTheNextRealAccumAndSuppressEarlyValues() {
    // Minute 0 is suppressed as an early value. Its SUM 1 then fills minutes 1 to 3 until the
    // three-minute TTL ends, leaving minute 4 empty. The real accum at minute 5 fills 6 and 7,
    // fill stops at the minute-8 stop time, and the real accum at minute 9 is still emitted.
    assertRectangles(
        PerfectRectangles.builder()
            .setEnableHoldAndPropogate(true)
            .setTtlDuration(Duration.standardMinutes(3))
            .setAbsoluteStopTime(minute(8))
            .setSuppressedEarlyValues(minute(1)),
        List.of(accum(A, 0, "SUM", 1), accum(A, 5, "SUM", 2), accum(A, 9, "SUM", 3)),
        accum(A, 1, "SUM", 1), accum(A, 2, "SUM", 1), accum(A, 3, "SUM", 1),
        accum(A, 5, "SUM", 2), accum(A, 6, "SUM", 2), accum(A, 7, "SUM", 2), accum(A, 9, "SUM", 3));
  }

  @Test
  public void rectanglesFillAnExcludedKeyEmpty() {
    // A is excluded from previous-value fill, so its gap at minute 1 is an accum with no metrics.
    // B's SUM 3 fills minute 1 but nothing past the minute-2 stop time.
    assertRectangles(
        PerfectRectangles.builder()
            .setEnableHoldAndPropogate(true)
            .setPreviousValueFillExcludeList(List.of(A))
            .setAbsoluteStopTime(minute(2)),
        List.of(accum(A, 0, "SUM", 1), accum(A, 2, "SUM", 2), accum(B, 0, "SUM", 3)),
        accum(A, 0, "SUM", 1), accum(A, 1), accum(A, 2, "SUM", 2),
        accum(B, 0, "SUM", 3), accum(B, 1, "SUM", 3));
  }
}

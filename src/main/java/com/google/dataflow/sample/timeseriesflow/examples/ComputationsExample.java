/*
 * Builds points every 20 seconds from 0 to 280 for minor keys A and B of major key example,
 * leaving key A out of the second minute, and runs them through GenerateComputations. Type-1
 * accums are made per minute, and PerfectRectangles fills gaps with the previous data up to 300
 * seconds. count3M adds a count over each three-minute sliding window. Every resulting accum is
 * printed in short text form.
 */
package com.google.dataflow.sample.timeseriesflow.examples;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.Data;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSDataPoint;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.dataflow.sample.timeseriesflow.graph.GenerateComputations;
import com.google.dataflow.sample.timeseriesflow.options.TSFlowOptions;
import com.google.dataflow.sample.timeseriesflow.transforms.PerfectRectangles;
import com.google.protobuf.TextFormat;
import com.google.protobuf.util.Timestamps;

import java.util.ArrayList;
import java.util.List;

import org.apache.beam.sdk.Pipeline;
import org.apache.beam.sdk.options.PipelineOptionsFactory;
import org.apache.beam.sdk.transforms.Create;
import org.apache.beam.sdk.transforms.MapElements;
import org.apache.beam.sdk.values.TimestampedValue;
import org.apache.beam.sdk.values.TypeDescriptors;
import org.joda.time.Duration;
import org.joda.time.Instant;

/** Prints the accums of two keys over five minutes, the second minute of key A filled. */
public class ComputationsExample {

  public static void main(String[] args) {
    Pipeline pipeline =
        Pipeline.create(PipelineOptionsFactory.fromArgs(args).as(TSFlowOptions.class));
    // Integer division puts seconds 60, 80 and 100 in minute 1, where only B gets a point, so A
    // has 12 points and B has 15. The value is the second over ten, e.g. 8.0 at second 80.
    List<TimestampedValue<TSDataPoint>> points = new ArrayList<>();
    for (int second = 0; second < 300; second += 20) {
      for (String minorKey : second / 60 == 1 ? List.of("B") : List.of("A", "B")) {
        TSDataPoint.Builder point =
            TSDataPoint.newBuilder()
                .setKey(TSKey.newBuilder().setMajorKey("example").setMinorKeyString(minorKey))
                .setData(Data.newBuilder().setDoubleVal(second / 10.0))
                .setTimestamp(Timestamps.fromSeconds(second));
        // The element timestamp in milliseconds matches the point's own timestamp, so windowing
        // follows the data time.
        points.add(TimestampedValue.of(point.build(), new Instant(second * 1000L)));
      }
    }
    Duration minute = Duration.standardMinutes(1);

    // The filled minute of key A keeps each three-minute sequence of A at three accums, so the
    // size check of the type-2 graph does not drop it.
    pipeline
        .apply(Create.timestamped(points))
        .apply(
            GenerateComputations.builder()
                .setType1FixedWindow(minute)
                .setType2SlidingWindowDuration(Duration.standardMinutes(3))
                .setPerfectRectangles(
                    PerfectRectangles.builder()
                        .setFixedWindowDuration(minute)
                        .setEnableHoldAndPropogate(true)
                        .setAbsoluteStopTime(new Instant(300_000))
                        .build())
                .setType2Computations(List.of(ComputationsExample::count3M))
                .build())
        .apply(
            MapElements.into(TypeDescriptors.voids())
                .via(
                    accum -> {
                      // Returning null fits the Void output type; the step is there only for its
                      // printing.
                      System.out.println(TextFormat.shortDebugString(accum.getValue()));
                      return null;
                    }));
    // Blocks until the bounded input is processed, so all printing is done before main returns.
    pipeline.run().waitUntilFinish();
  }

  /** A type-2 metric: the size of a full sequence. */
  private static TSAccum count3M(TSAccumSequence sequence) {
    // The result has only a COUNT_3M metric and no key or boundaries. The type-2 graph keys it by
    // the sequence's key, and the merge with the type-1 accum adds the rest.
    Data count = Data.newBuilder().setDoubleVal(sequence.getAccumsCount()).build();
    return TSAccum.newBuilder().putDataStore("COUNT_3M", count).build();
  }
}

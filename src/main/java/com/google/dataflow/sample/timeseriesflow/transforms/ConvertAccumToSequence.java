/*
 * Optionally re-windows keyed accums, groups them by key and window, and has CreateSequence list
 * each group in order of lower window boundary. The expected count is checked before sorting, so a
 * partial sequence never reaches the output.
 */
package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.protobuf.TextFormat;
import com.google.protobuf.util.Timestamps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.GroupByKey;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One {@link TSAccumSequence} per key and window, ordered by time; with {@link
 * #getCheckHasValueCountOf()} set, a sequence of another size is logged and dropped.
 */
@AutoValue
@Experimental
public abstract class ConvertAccumToSequence
    extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<TSAccumSequence>> {

  public static final Logger LOG = LoggerFactory.getLogger(ConvertAccumToSequence.class);

  /**
   * Null keeps the input's windowing.
   */
  @Nullable
  public abstract Window<KV<TSKey, TSAccum>> getWindow();

  /**
   * Null turns the size check off.
   */
  @Nullable
  public abstract Integer getCheckHasValueCountOf();

  public abstract Builder toBuilder();

  public static Builder builder() {
    return new AutoValue_ConvertAccumToSequence.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setWindow(Window<KV<TSKey, TSAccum>> window);

    public abstract Builder setCheckHasValueCountOf(Integer checkHasValueCountOf);

    public abstract ConvertAccumToSequence build();
  }

  @Override
  public PCollection<TSAccumSequence> expand(PCollection<KV<TSKey, TSAccum>> input) {
    PCollection<KV<TSKey, TSAccum>> windowed =
        getWindow() == null ? input : input.apply(getWindow());
    return windowed
        .apply(GroupByKey.create())
        .apply(ParDo.of(new CreateSequence(getCheckHasValueCountOf())));
  }

  /** Orders the accums of a key and window. */
  static class CreateSequence extends DoFn<KV<TSKey, Iterable<TSAccum>>, TSAccumSequence> {

    private final Integer checkHasValueCountOf;

    CreateSequence(Integer checkHasValueCountOf) {
      this.checkHasValueCountOf = checkHasValueCountOf;
    }

    @ProcessElement
    public void process(
        @Element KV<TSKey, Iterable<TSAccum>> element, OutputReceiver<TSAccumSequence> o) {
      List<TSAccum> accums = new ArrayList<>();
      // The grouped values are copied into a list so they can be counted and sorted.
      element.getValue().forEach(accums::add);
      // With a count of 3, a window holding 2 accums is logged and dropped; a null count lets
      // every group through.
      if (checkHasValueCountOf != null && accums.size() != checkHasValueCountOf) {
        LOG.error(
            "Dropped sequence of {}: {} accums, not {}",
            TextFormat.shortDebugString(element.getKey()),
            accums.size(),
            checkHasValueCountOf);
        return;
      }
      // Timestamps.comparator puts the earliest window first. List.sort is stable, so accums with
      // equal lower boundaries keep their grouped order.
      accums.sort(
          Comparator.comparing(TSAccum::getLowerWindowBoundary, Timestamps.comparator()));
      o.output(
          TSAccumSequence.newBuilder().setKey(element.getKey()).addAllAccums(accums).build());
    }
  }
}

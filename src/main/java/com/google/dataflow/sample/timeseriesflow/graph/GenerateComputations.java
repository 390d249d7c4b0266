/*
 * Lays out the whole computation graph. TSDataPointVerifier checks the data points, and
 * GraphType1Comp turns them into per-key fixed-window accums. PerfectRectangles can then fill
 * gaps, and GraphType2Comp extends the result. The instance carries the settings, and both graph
 * stages receive it to read their window durations and computations.
 */
package com.google.dataflow.sample.timeseriesflow.graph;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSDataPoint;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.dataflow.sample.timeseriesflow.transforms.PerfectRectangles;
import com.google.dataflow.sample.timeseriesflow.verifier.TSDataPointVerifier;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.SerializableFunction;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.joda.time.Duration;

/**
 * The metrics of data points: per key and type-1 window an accum of type-1 metrics, made perfect
 * rectangles when set, with the type-2 results merged in.
 */
@AutoValue
@Experimental
public abstract class GenerateComputations
    extends PTransform<PCollection<TSDataPoint>, PCollection<KV<TSKey, TSAccum>>> {

  /**
   * Size of the fixed window of type-1 accums. GraphType2Comp also steps its sliding windows by it
   * and divides the sliding duration by it to get the expected sequence size.
   */
  public abstract Duration getType1FixedWindow();

  public abstract Duration getType2SlidingWindowDuration();

  /**
   * Null skips gap filling.
   */
  @Nullable
  public abstract PerfectRectangles getPerfectRectangles();

  /**
   * Each function maps one full sequence to an accum whose metrics are joined to the type-1 accum.
   * An empty list sends only the type-1 accums through the final merge.
   */
  public abstract List<SerializableFunction<TSAccumSequence, TSAccum>> getType2Computations();

  public static Builder builder() {
    return new AutoValue_GenerateComputations.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setType1FixedWindow(Duration type1FixedWindow);

    public abstract Builder setType2SlidingWindowDuration(Duration type2SlidingWindowDuration);

    public abstract Builder setPerfectRectangles(PerfectRectangles perfectRectangles);

    public abstract Builder setType2Computations(
        List<SerializableFunction<TSAccumSequence, TSAccum>> type2Computations);

    public abstract GenerateComputations build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<TSDataPoint> input) {
    PCollection<KV<TSKey, TSAccum>> type1 =
        input
            .apply(TSDataPointVerifier.create())
            .apply(GraphType1Comp.builder().setGenerateComputations(this).build());
    // Filling runs before type-2, so a key with a missing window still gives sequences of the
    // expected size, which GraphType2Comp would otherwise drop.
    if (getPerfectRectangles() != null) {
      type1 = type1.apply(getPerfectRectangles());
    }
    return type1.apply(GraphType2Comp.builder().setGenerateComputations(this).build());
  }
}

/*
 * Puts the points into fixed windows of the configured size, keys them by their own key, and
 * combines each key and window into one accum with NumericType1Fn. The window is then placed in
 * the value so that AddWindowBoundaryToTSAccum can see it. NumericType1Fn turns each point into a
 * single-point accum and folds it in with the same rule it uses to merge partial results.
 */
package com.google.dataflow.sample.timeseriesflow.graph;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.Data;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSDataPoint;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.dataflow.sample.timeseriesflow.datamap.AccumCoreNumericBuilder;
import com.google.dataflow.sample.timeseriesflow.transforms.AddWindowBoundaryToTSAccum;

import java.util.List;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.Combine;
import org.apache.beam.sdk.transforms.Combine.CombineFn;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.transforms.Reify;
import org.apache.beam.sdk.transforms.WithKeys;
import org.apache.beam.sdk.transforms.windowing.FixedWindows;
import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.apache.beam.sdk.values.TypeDescriptor;

/** Type-1: per key and fixed window an accum of the points' SUM, MAX and MIN and its boundaries. */
@AutoValue
@Experimental
public abstract class GraphType1Comp
    extends PTransform<PCollection<TSDataPoint>, PCollection<KV<TSKey, TSAccum>>> {

  /**
   * Source of the fixed window size.
   */
  public abstract GenerateComputations getGenerateComputations();

  public static Builder builder() {
    return new AutoValue_GraphType1Comp.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setGenerateComputations(GenerateComputations generateComputations);

    public abstract GraphType1Comp build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<TSDataPoint> input) {
    // Windowing before keying and combining makes Combine.perKey produce one accum per key and
    // window.
    return input
        .apply(Window.into(FixedWindows.of(getGenerateComputations().getType1FixedWindow())))
        .apply(WithKeys.of(TSDataPoint::getKey).withKeyType(TypeDescriptor.of(TSKey.class)))
        .apply(Combine.perKey(new NumericType1Fn()))
        .apply(Reify.windowsInValue())
        .apply(ParDo.of(new AddWindowBoundaryToTSAccum()));
  }

  /** Builds the accum of a key and window. */
  static class NumericType1Fn extends CombineFn<TSDataPoint, TSAccum, TSAccum> {

    @Override
    public TSAccum createAccumulator() {
      // The default instance has no SUM, which mergeAccumulators treats as empty.
      return TSAccum.getDefaultInstance();
    }

    @Override
    public TSAccum addInput(TSAccum accum, TSDataPoint point) {
      // A one-point accum: SUM, MAX and MIN all equal the point's value, and the key is set so the
      // result carries it.
      AccumCoreNumericBuilder metrics =
          new AccumCoreNumericBuilder(TSAccum.newBuilder().setKey(point.getKey()).build());
      metrics.setSum(point.getData());
      metrics.setMax(point.getData());
      metrics.setMin(point.getData());
      // Reusing the merge keeps a single rule for both paths. For example, an accum with SUM 3,
      // MAX 2 and MIN 1 plus a point of 5 gives SUM 8, MAX 5 and MIN 1.
      return mergeAccumulators(List.of(accum, metrics.build()));
    }

    @Override
    public TSAccum mergeAccumulators(Iterable<TSAccum> accums) {
      AccumCoreNumericBuilder merged = null;
      for (TSAccum accum : accums) {
        AccumCoreNumericBuilder metrics = new AccumCoreNumericBuilder(accum);
        // An accum without SUM, such as the default, is replaced by the next one, so the result
        // keeps the key of the first accum that has data.
        if (merged == null || merged.getSumOrNull() == null) {
          merged = metrics;
        } else if (metrics.getSumOrNull() != null) {
          double sum = merged.getSumOrNull().getDoubleVal() + metrics.getSumOrNull().getDoubleVal();
          merged.setSum(Data.newBuilder().setDoubleVal(sum).build());
          // Strict comparisons keep the earlier value on a tie.
          if (metrics.getMaxOrNull().getDoubleVal() > merged.getMaxOrNull().getDoubleVal()) {
            merged.setMax(metrics.getMaxOrNull());
          }
          if (metrics.getMinOrNull().getDoubleVal() < merged.getMinOrNull().getDoubleVal()) {
            merged.setMin(metrics.getMinOrNull());
          }
        }
      }
      // An empty input gives the default instance.
      return merged == null ? createAccumulator() : merged.build();
    }

    @Override
    public TSAccum extractOutput(TSAccum accum) {
      // The accumulator is already the output accum.
      return accum;
    }
  }
}

/*
 * Groups keyed accums by key and window and has MergeAccums fold each group into one accum with
 * repeated protobuf mergeFrom. Any excluded metric names are then removed from the result.
 */
package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.GroupByKey;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;

/** Merges the accums of a key and window into one, less the metrics in the exclude list. */
@AutoValue
@Experimental
public abstract class MergeAllTypeCompsInSameKeyWindow
    extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<KV<TSKey, TSAccum>>> {

  @Nullable
  public abstract List<String> metricExcludeList();

  public abstract Builder builder();

  /**
   * Builds with no exclude list, so every metric is kept.
   */
  public static MergeAllTypeCompsInSameKeyWindow create() {
    return new AutoValue_MergeAllTypeCompsInSameKeyWindow.Builder().build();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setMetricExcludeList(List<String> metricExcludeList);

    public abstract MergeAllTypeCompsInSameKeyWindow build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<KV<TSKey, TSAccum>> input) {
    return input
        .apply(GroupByKey.create())
        .apply(ParDo.of(new MergeAccums(metricExcludeList())));
  }

  /** Merges the accums of one key and window. */
  static class MergeAccums extends DoFn<KV<TSKey, Iterable<TSAccum>>, KV<TSKey, TSAccum>> {

    private final List<String> metricExcludeList;

    MergeAccums(List<String> metricExcludeList) {
      this.metricExcludeList = metricExcludeList;
    }

    @ProcessElement
    public void process(
        @Element KV<TSKey, Iterable<TSAccum>> element, OutputReceiver<KV<TSKey, TSAccum>> o) {
      TSAccum.Builder merged = TSAccum.newBuilder();
      // mergeFrom replaces a set singular field and overwrites map entries by name. A metric name
      // found in two accums therefore keeps the value of whichever comes later, in an order that
      // grouping does not fix.
      element.getValue().forEach(merged::mergeFrom);
      if (metricExcludeList != null) {
        // Removing a name that is absent does nothing.
        metricExcludeList.forEach(merged::removeDataStore);
      }
      // The output key is the group key, not the key of the merged accum.
      o.output(KV.of(element.getKey(), merged.build()));
    }
  }
}

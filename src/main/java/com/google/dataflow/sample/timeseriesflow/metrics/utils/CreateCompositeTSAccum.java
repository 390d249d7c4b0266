/*
 * Builds a composite key from the listed keys and drops all other accums. It re-keys each listed
 * accum to the composite key with TSKeyRemapping and groups them per window. CreateComposite then
 * copies every metric of every grouped accum into one accum carrying the window's boundaries,
 * prefixing each name with the source accum's minor key.
 */
package com.google.dataflow.sample.timeseriesflow.metrics.utils;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.protobuf.util.Timestamps;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.Filter;
import org.apache.beam.sdk.transforms.GroupByKey;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.transforms.windowing.IntervalWindow;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;

/**
 * The accums of the listed keys in a window as one accum under the major key of the first and the
 * minor keys joined by {@code -}, each metric named {@code <minor_key_string>-<name>}.
 */
@AutoValue
@Experimental
public abstract class CreateCompositeTSAccum
    extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<KV<TSKey, TSAccum>>> {

  public abstract List<TSKey> getKeysToCombineList();

  public abstract Builder toBuilder();

  public static Builder builder() {
    return new AutoValue_CreateCompositeTSAccum.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setKeysToCombineList(List<TSKey> keysToCombineList);

    public abstract CreateCompositeTSAccum build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<KV<TSKey, TSAccum>> input) {
    List<TSKey> keys = getKeysToCombineList();
    // The list must not be empty, since its first key gives the major key. For example, minor keys
    // A and B of major key example give major key example with minor key A-B.
    TSKey compositeKey =
        TSKey.newBuilder()
            .setMajorKey(keys.get(0).getMajorKey())
            .setMinorKeyString(
                keys.stream().map(TSKey::getMinorKeyString).collect(Collectors.joining("-")))
            .build();
    // Every listed key maps to the one composite key.
    HashMap<TSKey, Set<TSKey>> keyMap = new HashMap<>();
    keys.forEach(key -> keyMap.put(key, Set.of(compositeKey)));

    // The filter comes first because TSKeyRemapping passes keys that are not in its map through
    // unchanged. Grouping then gathers all listed accums of a window under the composite key.
    return input
        .apply(Filter.by(element -> keys.contains(element.getKey())))
        .apply(TSKeyRemapping.<TSAccum>builder().setKeyMap(keyMap).build())
        .apply(GroupByKey.create())
        .apply(ParDo.of(new CreateComposite()));
  }

  /** Builds the composite accum of a window. */
  static class CreateComposite extends DoFn<KV<TSKey, Iterable<TSAccum>>, KV<TSKey, TSAccum>> {

    /**
     * The IntervalWindow parameter needs the input to be in interval windows, such as fixed or
     * sliding ones.
     */
    @ProcessElement
    public void process(
        @Element KV<TSKey, Iterable<TSAccum>> element,
        IntervalWindow window,
        OutputReceiver<KV<TSKey, TSAccum>> o) {
      TSAccum.Builder composite =
          TSAccum.newBuilder()
              .setKey(element.getKey())
              .setLowerWindowBoundary(Timestamps.fromMillis(window.start().getMillis()))
              .setUpperWindowBoundary(Timestamps.fromMillis(window.end().getMillis()));
      for (TSAccum accum : element.getValue()) {
        // The prefix comes from each accum's own key, so A's SUM becomes A-SUM. Two listed keys
        // with the same minor key write to the same names, and the later one in the group wins, in
        // an order that grouping does not fix.
        String minorKey = accum.getKey().getMinorKeyString();
        accum
            .getDataStoreMap()
            .forEach((name, data) -> composite.putDataStore(minorKey + "-" + name, data));
      }
      o.output(KV.of(element.getKey(), composite.build()));
    }
  }
}

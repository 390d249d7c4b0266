/*
 * Groups the incoming type-1 accums of each key into sequences over sliding windows, runs every
 * configured computation on each sequence, and flattens those results with the input accums.
 * MergeAllTypeCompsInSameKeyWindow then joins, per key and fixed window, the type-1 accum and each
 * computation's result into one accum.
 */
package com.google.dataflow.sample.timeseriesflow.graph;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.dataflow.sample.timeseriesflow.transforms.ConvertAccumToSequence;
import com.google.dataflow.sample.timeseriesflow.transforms.MergeAllTypeCompsInSameKeyWindow;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.Flatten;
import org.apache.beam.sdk.transforms.MapElements;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.SerializableFunction;
import org.apache.beam.sdk.transforms.windowing.FixedWindows;
import org.apache.beam.sdk.transforms.windowing.SlidingWindows;
import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.apache.beam.sdk.values.PCollectionList;
import org.apache.beam.sdk.values.TypeDescriptor;
import org.apache.beam.sdk.values.TypeDescriptors;
import org.joda.time.Duration;

/**
 * Type-2: each computation over each full sequence of type-1 accums in a sliding window, merged
 * into the type-1 accum of the key whose window ends where the sliding window ends.
 */
@AutoValue
@Experimental
public abstract class GraphType2Comp
    extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<KV<TSKey, TSAccum>>> {

  public abstract GenerateComputations getGenerateComputations();

  public static Builder builder() {
    return new AutoValue_GraphType2Comp.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setGenerateComputations(GenerateComputations generateComputations);

    public abstract GraphType2Comp build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<KV<TSKey, TSAccum>> input) {
    Duration type1 = getGenerateComputations().getType1FixedWindow();
    Duration type2 = getGenerateComputations().getType2SlidingWindowDuration();
    // Sliding windows of the type-2 duration start every type-1 duration, and a full window holds
    // the duration divided by the step. For example, 3 minutes over 1 minute gives 3 accums.
    // Integer division drops any remainder, so 150 s over 60 s expects 2. The sequences are then
    // put back into fixed type-1 windows, since Flatten needs the same windowing on all its
    // inputs.
    PCollection<TSAccumSequence> sequences =
        input
            .apply(
                ConvertAccumToSequence.builder()
                    .setWindow(Window.into(SlidingWindows.of(type2).every(type1)))
                    .setCheckHasValueCountOf((int) (type2.getMillis() / type1.getMillis()))
                    .build())
            .apply(Window.into(FixedWindows.of(type1)));

    // Starting the list with the input keeps the type-1 accums in the merge.
    PCollectionList<KV<TSKey, TSAccum>> accums = PCollectionList.of(input);
    int i = 0;
    for (SerializableFunction<TSAccumSequence, TSAccum> computation :
        getGenerateComputations().getType2Computations()) {
      // Each computation gets its own step name (Type2Computation0, Type2Computation1 and so on),
      // because repeated applications need distinct names. Each result is keyed by the sequence's
      // key so that it meets the type-1 accum of that key.
      accums =
          accums.and(
              sequences.apply(
                  "Type2Computation" + i++,
                  MapElements.into(
                          TypeDescriptors.kvs(
                              TypeDescriptor.of(TSKey.class), TypeDescriptor.of(TSAccum.class)))
                      .via(sequence -> KV.of(sequence.getKey(), computation.apply(sequence)))));
    }
    // With no computations, only the input accums go through the merge.
    return accums.apply(Flatten.pCollections()).apply(MergeAllTypeCompsInSameKeyWindow.create());
  }
}

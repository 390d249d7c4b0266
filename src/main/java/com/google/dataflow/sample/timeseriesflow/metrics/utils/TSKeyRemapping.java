/*
 * Re-keys each element through a map from an old key to a set of new keys, emitting one copy per
 * new key. One key can thus fan out to several, or several keys can fold into one.
 */
package com.google.dataflow.sample.timeseriesflow.metrics.utils;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import java.util.HashMap;
import java.util.Set;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;

/** Sends an element on under each key its key maps to; others pass unchanged. */
@AutoValue
@Experimental
public abstract class TSKeyRemapping<T>
    extends PTransform<PCollection<KV<TSKey, T>>, PCollection<KV<TSKey, T>>> {

  public abstract HashMap<TSKey, Set<TSKey>> getKeyMap();

  public abstract Builder<T> toBuilder();

  public static <T> Builder<T> builder() {
    return new AutoValue_TSKeyRemapping.Builder<T>();
  }

  @AutoValue.Builder
  public abstract static class Builder<T> {
    public abstract Builder<T> setKeyMap(HashMap<TSKey, Set<TSKey>> keyMap);

    public abstract TSKeyRemapping<T> build();
  }

  @Override
  public PCollection<KV<TSKey, T>> expand(PCollection<KV<TSKey, T>> input) {
    // The output has the input's type, so the input's coder is reused rather than inferred for the
    // generic T.
    return input.apply(ParDo.of(new Remap<T>(getKeyMap()))).setCoder(input.getCoder());
  }

  /** Emits the element under each key its key maps to. */
  static class Remap<T> extends DoFn<KV<TSKey, T>, KV<TSKey, T>> {

    private final HashMap<TSKey, Set<TSKey>> keyMap;

    Remap(HashMap<TSKey, Set<TSKey>> keyMap) {
      this.keyMap = keyMap;
    }

    @ProcessElement
    public void process(@Element KV<TSKey, T> element, OutputReceiver<KV<TSKey, T>> o) {
      // The lookup uses TSKey equality.
      Set<TSKey> newKeys = keyMap.get(element.getKey());
      if (newKeys == null) {
        o.output(element);
      } else {
        // An empty set drops the element.
        newKeys.forEach(newKey -> o.output(KV.of(newKey, element.getValue())));
      }
    }
  }
}

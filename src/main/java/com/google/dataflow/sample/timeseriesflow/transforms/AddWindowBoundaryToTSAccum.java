/*
 * Stamps each keyed TSAccum with the start and end of the window it was emitted in, read from its
 * ValueInSingleWindow wrapper, and re-emits it under the same key. Only IntervalWindow carries
 * bounds; any other window type is logged and passed through unstamped.
 */
package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.protobuf.util.Timestamps;

import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.windowing.IntervalWindow;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.ValueInSingleWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Helper DoFn to attach the window boundaries onto the output {@link TSAccum}. */
public class AddWindowBoundaryToTSAccum
    extends DoFn<KV<TSKey, ValueInSingleWindow<TSAccum>>, KV<TSKey, TSAccum>> {

  public static final Logger LOG = LoggerFactory.getLogger(AddWindowBoundaryToTSAccum.class);

  @ProcessElement
  public void process(
      @Element KV<TSKey, ValueInSingleWindow<TSAccum>> input,
      OutputReceiver<KV<TSKey, TSAccum>> o) {

    // Works on a builder copy, since Beam elements must not be mutated in place.
    TSAccum.Builder tsAccum = input.getValue().getValue().toBuilder();

    if (input.getValue().getWindow() instanceof IntervalWindow) {

      IntervalWindow intervalWindow = (IntervalWindow) input.getValue().getWindow();

      // Millis carry straight across, e.g. a window [10000, 15000) gives lower 10000 ms and upper
      // 15000 ms (end exclusive).
      tsAccum
          .setUpperWindowBoundary(Timestamps.fromMillis(intervalWindow.end().getMillis()))
          .setLowerWindowBoundary(Timestamps.fromMillis(intervalWindow.start().getMillis()));
    } else {
      LOG.error(" Bounded window detected instead of Interval Window, this is a bug!");
    }

    // Output happens on both branches, so no element is dropped when bounds are missing.
    o.output(KV.of(input.getKey(), tsAccum.build()));
  }
}

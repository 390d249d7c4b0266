/*
 * Checks each time-series data point against the timestamp Beam attached to its element and fails
 * the pipeline on a mismatch, unless the transform was built to allow one. The AutoValue builder
 * carries the single flag. `expand` hands that flag to a per-element `DoFn`, which compares the
 * two times and passes the point through unchanged whenever it does not throw.
 */
package com.google.dataflow.sample.timeseriesflow.verifier;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSDataPoint;
import com.google.protobuf.util.Timestamps;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.values.PCollection;
import org.joda.time.Instant;

/** Fails the pipeline on a point whose own timestamp is not its element's, unless allowed. */
@AutoValue
@Experimental
public abstract class TSDataPointVerifier
    extends PTransform<PCollection<TSDataPoint>, PCollection<TSDataPoint>> {

  public abstract boolean getAllowIncorrectTimeMismatch();

  public abstract Builder toBuilder();

  public static Builder builder() {
    return new AutoValue_TSDataPointVerifier.Builder();
  }

  public static TSDataPointVerifier create() {
    // `create()` gives the strict form, where any mismatch throws and so fails the pipeline run.
    return builder().setAllowIncorrectTimeMismatch(false).build();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setAllowIncorrectTimeMismatch(boolean allowIncorrectTimeMismatch);

    public abstract TSDataPointVerifier build();
  }

  @Override
  public PCollection<TSDataPoint> expand(PCollection<TSDataPoint> input) {
    return input.apply(ParDo.of(new VerifyTimestamp(getAllowIncorrectTimeMismatch())));
  }

  /** Passes a point on, or throws on a mismatch. */
  static class VerifyTimestamp extends DoFn<TSDataPoint, TSDataPoint> {

    private final boolean allowIncorrectTimeMismatch;

    VerifyTimestamp(boolean allowIncorrectTimeMismatch) {
      this.allowIncorrectTimeMismatch = allowIncorrectTimeMismatch;
    }

    @ProcessElement
    public void process(
        @Element TSDataPoint point, @Timestamp Instant time, OutputReceiver<TSDataPoint> o) {
      // `Timestamps.toMillis` drops sub-millisecond precision, so a point stamped 60.0005 s equals
      // an element time of 60000 ms.
      Instant pointTime = Instant.ofEpochMilli(Timestamps.toMillis(point.getTimestamp()));
      // With mismatches allowed, the comparison is skipped entirely and every point is output as
      // is.
      if (!allowIncorrectTimeMismatch && !pointTime.equals(time)) {
        throw new IllegalStateException(
            String.format(
                "TSDataPoint of key %s has timestamp %s but its element timestamp is %s",
                point.getKey(), pointTime, time));
      }
      o.output(point);
    }
  }
}

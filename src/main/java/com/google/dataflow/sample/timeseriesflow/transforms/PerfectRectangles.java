package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.auto.value.AutoValue;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;
import com.google.protobuf.util.Timestamps;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.state.MapState;
import org.apache.beam.sdk.state.StateSpec;
import org.apache.beam.sdk.state.StateSpecs;
import org.apache.beam.sdk.state.TimeDomain;
import org.apache.beam.sdk.state.TimerMap;
import org.apache.beam.sdk.state.TimerSpec;
import org.apache.beam.sdk.state.TimerSpecs;
import org.apache.beam.sdk.state.ValueState;
import org.apache.beam.sdk.transforms.DoFn;
import org.apache.beam.sdk.transforms.PTransform;
import org.apache.beam.sdk.transforms.ParDo;
import org.apache.beam.sdk.transforms.windowing.FixedWindows;
import org.apache.beam.sdk.transforms.windowing.GlobalWindows;
import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;
import org.apache.beam.sdk.values.PCollection;
import org.joda.time.Duration;
import org.joda.time.Instant;

/**
 * From a key's first accum on, one accum for every fixed window, a gap filled with the key, the
 * window's boundaries and, with hold and propagate for a key not excluded, the previous data. No
 * fill ends more than the TTL after the last real accum, nor after the absolute stop time; bounded
 * input needs one of them. Nothing ending at or before the suppressed early values is emitted.
 */
@AutoValue
@Experimental
public abstract class PerfectRectangles
    extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<KV<TSKey, TSAccum>>> {

  abstract Duration getFixedWindowDuration();

  abstract Boolean getEnableHoldAndPropogate();

  @Nullable
  abstract List<TSKey> getPreviousValueFillExcludeList();

  @Nullable
  abstract Duration getTtlDuration();

  @Nullable
  abstract Instant getAbsoluteStopTime();

  @Nullable
  abstract Instant getSuppressedEarlyValues();

  abstract Builder toBuilder();

  public static Builder builder() {
    return new AutoValue_PerfectRectangles.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setFixedWindowDuration(Duration fixedWindowDuration);

    public abstract Builder setEnableHoldAndPropogate(Boolean enableHoldAndPropogate);

    public abstract Builder setPreviousValueFillExcludeList(
        List<TSKey> previousValueFillExcludeList);

    public abstract Builder setTtlDuration(Duration ttlDuration);

    public abstract Builder setAbsoluteStopTime(Instant absoluteStopTime);

    public abstract Builder setSuppressedEarlyValues(Instant suppressedEarlyValues);

    public abstract PerfectRectangles build();
  }

  @Override
  public PCollection<KV<TSKey, TSAccum>> expand(PCollection<KV<TSKey, TSAccum>> input) {
    return input
        .apply(FillGaps.builder().setPerfectRectangles(this).build())
        .apply(Window.into(FixedWindows.of(getFixedWindowDuration())));
  }

  /** Per key in the global window an accum for every fixed window, at its last millisecond. */
  @AutoValue
  public abstract static class FillGaps
      extends PTransform<PCollection<KV<TSKey, TSAccum>>, PCollection<KV<TSKey, TSAccum>>> {

    public abstract PerfectRectangles perfectRectangles();

    public abstract Builder toBuilder();

    public static Builder builder() {
      return new AutoValue_PerfectRectangles_FillGaps.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
      public abstract Builder setPerfectRectangles(PerfectRectangles perfectRectangles);

      public abstract FillGaps build();
    }

    @Override
    public PCollection<KV<TSKey, TSAccum>> expand(PCollection<KV<TSKey, TSAccum>> input) {
      return input
          .apply(Window.into(new GlobalWindows()))
          .apply(ParDo.of(new FillGapsFn(perfectRectangles())));
    }
  }

  /**
   * Keeps a key's real accums by window end and walks the windows with one event-time timer, its id
   * the key: alike timers of several keys can lose their watermark hold on the DirectRunner.
   */
  static class FillGapsFn extends DoFn<KV<TSKey, TSAccum>, KV<TSKey, TSAccum>> {

    private final PerfectRectangles config;

    FillGapsFn(PerfectRectangles config) {
      this.config = config;
    }

    @StateId("realAccums")
    private final StateSpec<MapState<Long, TSAccum>> realAccums = StateSpecs.map();

    @StateId("lastReal")
    private final StateSpec<ValueState<TSAccum>> lastReal = StateSpecs.value();

    @StateId("nextEnd")
    private final StateSpec<ValueState<Long>> nextEnd = StateSpecs.value();

    @TimerFamily("walk")
    private final TimerSpec walk = TimerSpecs.timerMap(TimeDomain.EVENT_TIME);

    @ProcessElement
    public void process(
        @Element KV<TSKey, TSAccum> element,
        @StateId("realAccums") MapState<Long, TSAccum> realAccums,
        @StateId("nextEnd") ValueState<Long> nextEnd,
        @TimerFamily("walk") TimerMap walk) {
      long end = Timestamps.toMillis(element.getValue().getUpperWindowBoundary());
      realAccums.put(end, element.getValue());
      walkTo(walk, element.getKey(), nextEnd, end);
    }

    @OnTimerFamily("walk")
    public void onWalk(
        @Key TSKey key,
        @StateId("realAccums") MapState<Long, TSAccum> realAccums,
        @StateId("lastReal") ValueState<TSAccum> lastReal,
        @StateId("nextEnd") ValueState<Long> nextEnd,
        @TimerFamily("walk") TimerMap walk,
        OutputReceiver<KV<TSKey, TSAccum>> o) {
      long end = nextEnd.read();
      nextEnd.clear();
      long windowMillis = config.getFixedWindowDuration().getMillis();
      TSAccum accum = realAccums.get(end).read();
      TSAccum last = lastReal.read();
      Duration ttl = config.getTtlDuration();
      Instant stop = config.getAbsoluteStopTime();
      if (accum != null) {
        realAccums.remove(end);
        lastReal.write(accum);
      } else if (ttl != null
              && end - Timestamps.toMillis(last.getUpperWindowBoundary()) > ttl.getMillis()
          || stop != null && end > stop.getMillis()) {
        // Go on at the earliest real accum held, or the next to come.
        realAccums.keys().read().forEach(held -> walkTo(walk, key, nextEnd, held));
        return;
      } else {
        TSAccum.Builder fill =
            TSAccum.newBuilder()
                .setKey(key)
                .setLowerWindowBoundary(Timestamps.fromMillis(end - windowMillis))
                .setUpperWindowBoundary(Timestamps.fromMillis(end));
        List<TSKey> excluded = config.getPreviousValueFillExcludeList();
        if (config.getEnableHoldAndPropogate() && (excluded == null || !excluded.contains(key))) {
          fill.putAllDataStore(last.getDataStoreMap());
        }
        accum = fill.build();
      }
      Instant suppressed = config.getSuppressedEarlyValues();
      if (suppressed == null || end > suppressed.getMillis()) {
        o.outputWithTimestamp(KV.of(key, accum), new Instant(end - 1));
      }
      walkTo(walk, key, nextEnd, end + windowMillis);
    }

    /** Walks on at the window ending at {@code end}, unless set to an earlier one. */
    private static void walkTo(TimerMap walk, TSKey key, ValueState<Long> nextEnd, long end) {
      Long next = nextEnd.read();
      if (next == null || end < next) {
        nextEnd.write(end);
        Instant lastMillisecond = new Instant(end - 1);
        walk.get(key.toString()).withOutputTimestamp(lastMillisecond).set(lastMillisecond);
      }
    }
  }
}

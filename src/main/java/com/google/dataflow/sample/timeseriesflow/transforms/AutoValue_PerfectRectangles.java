package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.Duration;
import org.joda.time.Instant;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_PerfectRectangles extends PerfectRectangles {

  private final Duration fixedWindowDuration;

  private final Boolean enableHoldAndPropogate;

  private final List<TSKey> previousValueFillExcludeList;

  private final Duration ttlDuration;

  private final Instant absoluteStopTime;

  private final Instant suppressedEarlyValues;

  private AutoValue_PerfectRectangles(
      Duration fixedWindowDuration,
      Boolean enableHoldAndPropogate,
      @Nullable List<TSKey> previousValueFillExcludeList,
      @Nullable Duration ttlDuration,
      @Nullable Instant absoluteStopTime,
      @Nullable Instant suppressedEarlyValues) {
    this.fixedWindowDuration = fixedWindowDuration;
    this.enableHoldAndPropogate = enableHoldAndPropogate;
    this.previousValueFillExcludeList = previousValueFillExcludeList;
    this.ttlDuration = ttlDuration;
    this.absoluteStopTime = absoluteStopTime;
    this.suppressedEarlyValues = suppressedEarlyValues;
  }

  @Override
  Duration getFixedWindowDuration() {
    return fixedWindowDuration;
  }

  @Override
  Boolean getEnableHoldAndPropogate() {
    return enableHoldAndPropogate;
  }

  @Nullable
  @Override
  List<TSKey> getPreviousValueFillExcludeList() {
    return previousValueFillExcludeList;
  }

  @Nullable
  @Override
  Duration getTtlDuration() {
    return ttlDuration;
  }

  @Nullable
  @Override
  Instant getAbsoluteStopTime() {
    return absoluteStopTime;
  }

  @Nullable
  @Override
  Instant getSuppressedEarlyValues() {
    return suppressedEarlyValues;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PerfectRectangles) {
      PerfectRectangles that = (PerfectRectangles) o;
      return this.fixedWindowDuration.equals(that.getFixedWindowDuration())
           && this.enableHoldAndPropogate.equals(that.getEnableHoldAndPropogate())
           && ((this.previousValueFillExcludeList == null) ? (that.getPreviousValueFillExcludeList() == null) : this.previousValueFillExcludeList.equals(that.getPreviousValueFillExcludeList()))
           && ((this.ttlDuration == null) ? (that.getTtlDuration() == null) : this.ttlDuration.equals(that.getTtlDuration()))
           && ((this.absoluteStopTime == null) ? (that.getAbsoluteStopTime() == null) : this.absoluteStopTime.equals(that.getAbsoluteStopTime()))
           && ((this.suppressedEarlyValues == null) ? (that.getSuppressedEarlyValues() == null) : this.suppressedEarlyValues.equals(that.getSuppressedEarlyValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= fixedWindowDuration.hashCode();
    h$ *= 1000003;
    h$ ^= enableHoldAndPropogate.hashCode();
    h$ *= 1000003;
    h$ ^= (previousValueFillExcludeList == null) ? 0 : previousValueFillExcludeList.hashCode();
    h$ *= 1000003;
    h$ ^= (ttlDuration == null) ? 0 : ttlDuration.hashCode();
    h$ *= 1000003;
    h$ ^= (absoluteStopTime == null) ? 0 : absoluteStopTime.hashCode();
    h$ *= 1000003;
    h$ ^= (suppressedEarlyValues == null) ? 0 : suppressedEarlyValues.hashCode();
    return h$;
  }

  @Override
  PerfectRectangles.Builder toBuilder() {
    return new AutoValue_PerfectRectangles.Builder(this);
  }

  static final class Builder extends PerfectRectangles.Builder {
    private Duration fixedWindowDuration;
    private Boolean enableHoldAndPropogate;
    private List<TSKey> previousValueFillExcludeList;
    private Duration ttlDuration;
    private Instant absoluteStopTime;
    private Instant suppressedEarlyValues;
    Builder() {
    }
    private Builder(PerfectRectangles source) {
      this.fixedWindowDuration = source.getFixedWindowDuration();
      this.enableHoldAndPropogate = source.getEnableHoldAndPropogate();
      this.previousValueFillExcludeList = source.getPreviousValueFillExcludeList();
      this.ttlDuration = source.getTtlDuration();
      this.absoluteStopTime = source.getAbsoluteStopTime();
      this.suppressedEarlyValues = source.getSuppressedEarlyValues();
    }
    @Override
    public PerfectRectangles.Builder setFixedWindowDuration(Duration fixedWindowDuration) {
      if (fixedWindowDuration == null) {
        throw new NullPointerException("Null fixedWindowDuration");
      }
      this.fixedWindowDuration = fixedWindowDuration;
      return this;
    }
    @Override
    public PerfectRectangles.Builder setEnableHoldAndPropogate(Boolean enableHoldAndPropogate) {
      if (enableHoldAndPropogate == null) {
        throw new NullPointerException("Null enableHoldAndPropogate");
      }
      this.enableHoldAndPropogate = enableHoldAndPropogate;
      return this;
    }
    @Override
    public PerfectRectangles.Builder setPreviousValueFillExcludeList(
        List<TSKey> previousValueFillExcludeList) {
      this.previousValueFillExcludeList = previousValueFillExcludeList;
      return this;
    }
    @Override
    public PerfectRectangles.Builder setTtlDuration(Duration ttlDuration) {
      this.ttlDuration = ttlDuration;
      return this;
    }
    @Override
    public PerfectRectangles.Builder setAbsoluteStopTime(Instant absoluteStopTime) {
      this.absoluteStopTime = absoluteStopTime;
      return this;
    }
    @Override
    public PerfectRectangles.Builder setSuppressedEarlyValues(Instant suppressedEarlyValues) {
      this.suppressedEarlyValues = suppressedEarlyValues;
      return this;
    }
    @Override
    public PerfectRectangles build() {
      String missing = "";
      if (this.fixedWindowDuration == null) {
        missing += " fixedWindowDuration";
      }
      if (this.enableHoldAndPropogate == null) {
        missing += " enableHoldAndPropogate";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PerfectRectangles(
          this.fixedWindowDuration,
          this.enableHoldAndPropogate,
          this.previousValueFillExcludeList,
          this.ttlDuration,
          this.absoluteStopTime,
          this.suppressedEarlyValues);
    }
  }

}

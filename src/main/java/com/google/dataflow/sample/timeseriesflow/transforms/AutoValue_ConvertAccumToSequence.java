package com.google.dataflow.sample.timeseriesflow.transforms;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import javax.annotation.Nullable;

import org.apache.beam.sdk.transforms.windowing.Window;
import org.apache.beam.sdk.values.KV;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_ConvertAccumToSequence extends ConvertAccumToSequence {

  private final Window<KV<TSKey, TimeSeriesData.TSAccum>> window;

  private final Integer checkHasValueCountOf;

  private AutoValue_ConvertAccumToSequence(
      @Nullable Window<KV<TSKey, TimeSeriesData.TSAccum>> window,
      @Nullable Integer checkHasValueCountOf) {
    this.window = window;
    this.checkHasValueCountOf = checkHasValueCountOf;
  }

  @Nullable
  @Override
  public Window<KV<TSKey, TimeSeriesData.TSAccum>> getWindow() {
    return window;
  }

  @Nullable
  @Override
  public Integer getCheckHasValueCountOf() {
    return checkHasValueCountOf;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConvertAccumToSequence) {
      ConvertAccumToSequence that = (ConvertAccumToSequence) o;
      return ((this.window == null) ? (that.getWindow() == null) : this.window.equals(that.getWindow()))
           && ((this.checkHasValueCountOf == null) ? (that.getCheckHasValueCountOf() == null) : this.checkHasValueCountOf.equals(that.getCheckHasValueCountOf()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (window == null) ? 0 : window.hashCode();
    h$ *= 1000003;
    h$ ^= (checkHasValueCountOf == null) ? 0 : checkHasValueCountOf.hashCode();
    return h$;
  }

  @Override
  public ConvertAccumToSequence.Builder toBuilder() {
    return new AutoValue_ConvertAccumToSequence.Builder(this);
  }

  static final class Builder extends ConvertAccumToSequence.Builder {
    private Window<KV<TSKey, TimeSeriesData.TSAccum>> window;
    private Integer checkHasValueCountOf;
    Builder() {
    }
    private Builder(ConvertAccumToSequence source) {
      this.window = source.getWindow();
      this.checkHasValueCountOf = source.getCheckHasValueCountOf();
    }
    @Override
    public ConvertAccumToSequence.Builder setWindow(
        Window<KV<TSKey, TimeSeriesData.TSAccum>> window) {
      this.window = window;
      return this;
    }
    @Override
    public ConvertAccumToSequence.Builder setCheckHasValueCountOf(Integer checkHasValueCountOf) {
      this.checkHasValueCountOf = checkHasValueCountOf;
      return this;
    }
    @Override
    public ConvertAccumToSequence build() {
      return new AutoValue_ConvertAccumToSequence(
          this.window,
          this.checkHasValueCountOf);
    }
  }

}

package com.google.dataflow.sample.timeseriesflow.metrics.utils;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import java.util.List;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_CreateCompositeTSAccum extends CreateCompositeTSAccum {

  private final List<TSKey> keysToCombineList;

  private AutoValue_CreateCompositeTSAccum(
      List<TSKey> keysToCombineList) {
    this.keysToCombineList = keysToCombineList;
  }

  @Override
  public List<TSKey> getKeysToCombineList() {
    return keysToCombineList;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CreateCompositeTSAccum) {
      CreateCompositeTSAccum that = (CreateCompositeTSAccum) o;
      return (this.keysToCombineList.equals(that.getKeysToCombineList()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= keysToCombineList.hashCode();
    return h$;
  }

  @Override
  public CreateCompositeTSAccum.Builder toBuilder() {
    return new AutoValue_CreateCompositeTSAccum.Builder(this);
  }

  static final class Builder extends CreateCompositeTSAccum.Builder {
    private List<TSKey> keysToCombineList;
    Builder() {
    }
    private Builder(CreateCompositeTSAccum source) {
      this.keysToCombineList = source.getKeysToCombineList();
    }
    @Override
    public CreateCompositeTSAccum.Builder setKeysToCombineList(
        List<TSKey> keysToCombineList) {
      if (keysToCombineList == null) {
        throw new NullPointerException("Null keysToCombineList");
      }
      this.keysToCombineList = keysToCombineList;
      return this;
    }
    @Override
    public CreateCompositeTSAccum build() {
      String missing = "";
      if (this.keysToCombineList == null) {
        missing += " keysToCombineList";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateCompositeTSAccum(
          this.keysToCombineList);
    }
  }

}

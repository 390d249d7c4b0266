package com.google.dataflow.sample.timeseriesflow.metrics.utils;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSKey;

import java.util.HashMap;
import java.util.Set;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_TSKeyRemapping<T> extends TSKeyRemapping<T> {

  private final HashMap<TSKey, Set<TSKey>> keyMap;

  private AutoValue_TSKeyRemapping(
      HashMap<TSKey, Set<TSKey>> keyMap) {
    this.keyMap = keyMap;
  }

  @Override
  public HashMap<TSKey, Set<TSKey>> getKeyMap() {
    return keyMap;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TSKeyRemapping) {
      TSKeyRemapping<?> that = (TSKeyRemapping<?>) o;
      return (this.keyMap.equals(that.getKeyMap()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= keyMap.hashCode();
    return h$;
  }

  @Override
  public TSKeyRemapping.Builder<T> toBuilder() {
    return new AutoValue_TSKeyRemapping.Builder<T>(this);
  }

  static final class Builder<T> extends TSKeyRemapping.Builder<T> {
    private HashMap<TSKey, Set<TSKey>> keyMap;
    Builder() {
    }
    private Builder(TSKeyRemapping<T> source) {
      this.keyMap = source.getKeyMap();
    }
    @Override
    public TSKeyRemapping.Builder<T> setKeyMap(
        HashMap<TSKey, Set<TSKey>> keyMap) {
      if (keyMap == null) {
        throw new NullPointerException("Null keyMap");
      }
      this.keyMap = keyMap;
      return this;
    }
    @Override
    public TSKeyRemapping<T> build() {
      String missing = "";
      if (this.keyMap == null) {
        missing += " keyMap";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TSKeyRemapping<T>(
          this.keyMap);
    }
  }

}

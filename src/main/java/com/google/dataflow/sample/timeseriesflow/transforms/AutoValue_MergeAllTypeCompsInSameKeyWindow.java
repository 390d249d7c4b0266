package com.google.dataflow.sample.timeseriesflow.transforms;

import java.util.List;

import javax.annotation.Nullable;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_MergeAllTypeCompsInSameKeyWindow extends MergeAllTypeCompsInSameKeyWindow {

  private final List<String> metricExcludeList;

  private AutoValue_MergeAllTypeCompsInSameKeyWindow(
      @Nullable List<String> metricExcludeList) {
    this.metricExcludeList = metricExcludeList;
  }

  @Nullable
  @Override
  public List<String> metricExcludeList() {
    return metricExcludeList;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MergeAllTypeCompsInSameKeyWindow) {
      MergeAllTypeCompsInSameKeyWindow that = (MergeAllTypeCompsInSameKeyWindow) o;
      return (this.metricExcludeList == null) ? (that.metricExcludeList() == null)
          : this.metricExcludeList.equals(that.metricExcludeList());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (metricExcludeList == null) ? 0 : metricExcludeList.hashCode();
    return h$;
  }

  @Override
  public MergeAllTypeCompsInSameKeyWindow.Builder builder() {
    return new AutoValue_MergeAllTypeCompsInSameKeyWindow.Builder(this);
  }

  static final class Builder extends MergeAllTypeCompsInSameKeyWindow.Builder {
    private List<String> metricExcludeList;
    Builder() {
    }
    private Builder(MergeAllTypeCompsInSameKeyWindow source) {
      this.metricExcludeList = source.metricExcludeList();
    }
    @Override
    public MergeAllTypeCompsInSameKeyWindow.Builder setMetricExcludeList(
        List<String> metricExcludeList) {
      this.metricExcludeList = metricExcludeList;
      return this;
    }
    @Override
    public MergeAllTypeCompsInSameKeyWindow build() {
      return new AutoValue_MergeAllTypeCompsInSameKeyWindow(
          this.metricExcludeList);
    }
  }

}

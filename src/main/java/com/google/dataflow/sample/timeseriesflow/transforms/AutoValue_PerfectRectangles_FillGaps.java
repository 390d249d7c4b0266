package com.google.dataflow.sample.timeseriesflow.transforms;

@javax.annotation.Generated(
    value = "com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_PerfectRectangles_FillGaps extends PerfectRectangles.FillGaps {

  private final PerfectRectangles perfectRectangles;

  private AutoValue_PerfectRectangles_FillGaps(
      PerfectRectangles perfectRectangles) {
    this.perfectRectangles = perfectRectangles;
  }

  @Override
  public PerfectRectangles perfectRectangles() {
    return perfectRectangles;
  }

  @Override
  public String toString() {
    return "FillGaps{"
        + "perfectRectangles=" + perfectRectangles
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PerfectRectangles.FillGaps) {
      PerfectRectangles.FillGaps that = (PerfectRectangles.FillGaps) o;
      return this.perfectRectangles.equals(that.perfectRectangles());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= perfectRectangles.hashCode();
    return h$;
  }

  @Override
  public PerfectRectangles.FillGaps.Builder toBuilder() {
    return new AutoValue_PerfectRectangles_FillGaps.Builder(this);
  }

  static final class Builder extends PerfectRectangles.FillGaps.Builder {
    private PerfectRectangles perfectRectangles;
    Builder() {
    }
    private Builder(PerfectRectangles.FillGaps source) {
      this.perfectRectangles = source.perfectRectangles();
    }
    @Override
    public PerfectRectangles.FillGaps.Builder setPerfectRectangles(
        PerfectRectangles perfectRectangles) {
      if (perfectRectangles == null) {
        throw new NullPointerException("Null perfectRectangles");
      }
      this.perfectRectangles = perfectRectangles;
      return this;
    }
    @Override
    public PerfectRectangles.FillGaps build() {
      String missing = "";
      if (this.perfectRectangles == null) {
        missing += " perfectRectangles";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PerfectRectangles_FillGaps(
          this.perfectRectangles);
    }
  }

}

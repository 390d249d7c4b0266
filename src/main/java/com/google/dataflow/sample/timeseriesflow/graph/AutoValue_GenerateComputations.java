/*
 * Holds the four settings of GenerateComputations in final fields, set through the nested Builder.
 * The Builder checks that the three required settings are present before it calls the private
 * constructor. Equality and the hash cover all four fields, and perfectRectangles is the only one
 * that may be null.
 */
package com.google.dataflow.sample.timeseriesflow.graph;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccumSequence;
import com.google.dataflow.sample.timeseriesflow.transforms.PerfectRectangles;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.beam.sdk.transforms.SerializableFunction;
import org.joda.time.Duration;

final class AutoValue_GenerateComputations extends GenerateComputations {

  private final Duration type1FixedWindow;
  private final Duration type2SlidingWindowDuration;
  private final PerfectRectangles perfectRectangles;
  /**
   * The list is stored as given by the Builder and is not copied, so later changes by the caller
   * show through.
   */
  private final List<SerializableFunction<TSAccumSequence, TSAccum>> type2Computations;

  /**
   * Only the Builder calls this, and it has already ruled out nulls in the three required fields.
   */
  private AutoValue_GenerateComputations(
      Duration type1FixedWindow,
      Duration type2SlidingWindowDuration,
      @Nullable PerfectRectangles perfectRectangles,
      List<SerializableFunction<TSAccumSequence, TSAccum>> type2Computations) {
    this.type1FixedWindow = type1FixedWindow;
    this.type2SlidingWindowDuration = type2SlidingWindowDuration;
    this.perfectRectangles = perfectRectangles;
    this.type2Computations = type2Computations;
  }

  @Override
  public Duration getType1FixedWindow() {
    return type1FixedWindow;
  }

  @Override
  public Duration getType2SlidingWindowDuration() {
    return type2SlidingWindowDuration;
  }

  @Nullable
  @Override
  public PerfectRectangles getPerfectRectangles() {
    return perfectRectangles;
  }

  @Override
  public List<SerializableFunction<TSAccumSequence, TSAccum>> getType2Computations() {
    return type2Computations;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof GenerateComputations) {
      GenerateComputations that = (GenerateComputations) o;
      // Compares against any GenerateComputations through its getters, not only against this
      // class. perfectRectangles is compared null-safely; the other fields cannot be null when
      // built by the Builder.
      return type1FixedWindow.equals(that.getType1FixedWindow())
          && type2SlidingWindowDuration.equals(that.getType2SlidingWindowDuration())
          && (perfectRectangles == null
              ? that.getPerfectRectangles() == null
              : perfectRectangles.equals(that.getPerfectRectangles()))
          && type2Computations.equals(that.getType2Computations());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting at 1, h is multiplied by 1000003 before each field's hash is xored in, so swapping
    // the values of two fields changes the result. Int overflow wraps, and a null
    // perfectRectangles contributes 0, which matches equals.
    int h = 1;
    h *= 1000003;
    h ^= type1FixedWindow.hashCode();
    h *= 1000003;
    h ^= type2SlidingWindowDuration.hashCode();
    h *= 1000003;
    h ^= (perfectRectangles == null) ? 0 : perfectRectangles.hashCode();
    h *= 1000003;
    h ^= type2Computations.hashCode();
    return h;
  }

  /**
   * Collects the settings one at a time; each field stays null until it is set.
   */
  static final class Builder extends GenerateComputations.Builder {
    private Duration type1FixedWindow;
    private Duration type2SlidingWindowDuration;
    private PerfectRectangles perfectRectangles;
    private List<SerializableFunction<TSAccumSequence, TSAccum>> type2Computations;

    Builder() {}

    @Override
    public GenerateComputations.Builder setType1FixedWindow(Duration type1FixedWindow) {
      // A required setting fails at once on null and names the property, rather than failing later
      // in build.
      if (type1FixedWindow == null) throw new NullPointerException("Null type1FixedWindow");
      this.type1FixedWindow = type1FixedWindow;
      return this;
    }

    @Override
    public GenerateComputations.Builder setType2SlidingWindowDuration(Duration duration) {
      if (duration == null) throw new NullPointerException("Null type2SlidingWindowDuration");
      this.type2SlidingWindowDuration = duration;
      return this;
    }

    @Override
    public GenerateComputations.Builder setPerfectRectangles(PerfectRectangles perfectRectangles) {
      // Has no null check: perfectRectangles is optional and may be left unset or set to null.
      this.perfectRectangles = perfectRectangles;
      return this;
    }

    @Override
    public GenerateComputations.Builder setType2Computations(
        List<SerializableFunction<TSAccumSequence, TSAccum>> computations) {
      if (computations == null) throw new NullPointerException("Null type2Computations");
      this.type2Computations = computations;
      return this;
    }

    @Override
    public GenerateComputations build() {
      // Every missing required name is collected before throwing, so a single message lists them
      // all. For example: Missing required properties: type1FixedWindow type2Computations.
      String missing = "";
      if (type1FixedWindow == null) missing += " type1FixedWindow";
      if (type2SlidingWindowDuration == null) missing += " type2SlidingWindowDuration";
      if (type2Computations == null) missing += " type2Computations";
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GenerateComputations(
          type1FixedWindow, type2SlidingWindowDuration, perfectRectangles, type2Computations);
    }
  }
}

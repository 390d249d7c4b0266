/*
 * Reads and writes the sum, max and min aggregates of a wrapped TSAccum as Data values, each
 * stored under the name of the matching Indicators constant through the inherited getValueOrNull
 * and setValue. Each setter runs checkNotNull before storing, so a null argument throws
 * NullPointerException.
 */
package com.google.dataflow.sample.timeseriesflow.datamap;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.dataflow.sample.timeseriesflow.DerivedAggregations.Indicators;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.Data;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;

import org.apache.beam.sdk.annotations.Experimental;

/** Extends AccumCoreMetadataBuilder for Numeric Data types. */
@Experimental
public class AccumCoreNumericBuilder extends AccumCoreMetadataBuilder {

  public AccumCoreNumericBuilder(TSAccum tsAccum) {
    super(tsAccum);
  }

  /**
   * Reads the entry keyed by Indicators.SUM.name(), the same key that setSum writes.
   */
  public Data getSumOrNull() {
    return getValueOrNull(Indicators.SUM.name());
  }

  public Data getMaxOrNull() {
    return getValueOrNull(Indicators.MAX.name());
  }

  public Data getMinOrNull() {
    return getValueOrNull(Indicators.MIN.name());
  }

  public void setSum(Data data) {
    // Throws NullPointerException before setValue runs, so a null is never stored under the SUM
    // key.
    checkNotNull(data);
    setValue(Indicators.SUM.name(), data);
  }

  public void setMax(Data data) {
    checkNotNull(data);
    setValue(Indicators.MAX.name(), data);
  }

  public void setMin(Data data) {
    checkNotNull(data);
    setValue(Indicators.MIN.name(), data);
  }
}

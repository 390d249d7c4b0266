package com.google.dataflow.sample.timeseriesflow.datamap;

import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.Data;
import com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum;

import org.apache.beam.sdk.annotations.Experimental;

/** Reads and writes the named metrics in the data store of a copy of a {@link TSAccum}. */
@Experimental
public class AccumCoreMetadataBuilder {

  private final TSAccum.Builder tsAccum;

  public AccumCoreMetadataBuilder(TSAccum tsAccum) {
    this.tsAccum = tsAccum.toBuilder();
  }

  public Data getValueOrNull(String name) {
    return tsAccum.getDataStoreOrDefault(name, null);
  }

  public void setValue(String name, Data data) {
    tsAccum.putDataStore(name, data);
  }

  public TSAccum build() {
    return tsAccum.build();
  }
}

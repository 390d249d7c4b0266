package com.google.dataflow.sample.timeseriesflow.options;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.options.Description;

/** An extension of the standard options for the TFX flow, adding the interchange location. */
@Experimental
public interface TFXOptions extends TSFlowOptions {

  /**
   * Location used to exchange metadata for the TFX flow; no default is declared.
   */
  @Description("Metadata interchange location")
  String getInterchangeLocation();

  @Description("Metadata interchange location")
  void setInterchangeLocation(String path);
}

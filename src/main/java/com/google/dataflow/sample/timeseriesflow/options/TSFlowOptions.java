package com.google.dataflow.sample.timeseriesflow.options;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.options.PipelineOptions;

/** The standard options of the time-series flow. */
@Experimental
public interface TSFlowOptions extends PipelineOptions {}

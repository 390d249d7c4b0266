package com.google.dataflow.sample.timeseriesflow.options;

import org.apache.beam.sdk.annotations.Experimental;
import org.apache.beam.sdk.options.PipelineOptions;

/**
 * Neither output location declares a default, so each getter returns null unless set; the two are
 * configured independently.
 */
@Experimental
public interface TSOutputPipelineOptions extends PipelineOptions {

  /**
   * BigQuery table used as output location for {@link
   * com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum} messages.
   */
  String getBigQueryTableForTSAccumOutputLocation();

  void setBigQueryTableForTSAccumOutputLocation(String bigQueryTable);

  /**
   * Pub/Sub topic used as output location for {@link
   * com.google.dataflow.sample.timeseriesflow.TimeSeriesData.TSAccum} messages.
   */
  String getPubSubTopicForTSAccumOutputLocation();

  void setPubSubTopicForTSAccumOutputLocation(String pubSubTopic);
}

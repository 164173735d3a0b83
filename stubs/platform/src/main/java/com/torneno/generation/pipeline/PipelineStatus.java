// Stand-in for the host platform's generation pipeline statuses.
package com.torneno.generation.pipeline;

public enum PipelineStatus {
  COMPLETED, FAILED
}

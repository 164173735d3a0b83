// Stand-in for the host platform's generation pipeline result: a status and its content.
package com.torneno.generation.data;

import com.torneno.generation.pipeline.PipelineStatus;

public class ResultPipelineData<I, O> implements PipelineData<I, O> {
  private final PipelineStatus pipelineStatus;
  private final Object content;

  /** content: the generated names (a Set<String>) when COMPLETED, else an error message. */
  public ResultPipelineData(PipelineStatus pipelineStatus, Object content) {
    this.pipelineStatus = pipelineStatus;
    this.content = content;
  }

  public PipelineStatus getPipelineStatus() {
    return pipelineStatus;
  }

  public Object getContent() {
    return content;
  }
}

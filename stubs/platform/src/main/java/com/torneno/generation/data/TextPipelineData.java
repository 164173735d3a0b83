// Stand-in for the host platform's text input of a generation pipeline.
package com.torneno.generation.data;

public class TextPipelineData implements PipelineData<String[], Void> {
  private final String[] content;
  private final String pipelineName;
  private final String taskId;

  public TextPipelineData(String[] content, String pipelineName, String taskId) {
    this.content = content;
    this.pipelineName = pipelineName;
    this.taskId = taskId;
  }

  public String[] getContent() {
    return content;
  }

  public String getTaskId() {
    return taskId;
  }
}

// Stand-in for the host platform's AI generation pipeline: names come from a responder function
// (default: the input names echoed back); a throwing responder gives a FAILED result with its message.
package com.torneno.processinsightsgeneration.adhocevents;

import com.torneno.generation.data.PipelineData;
import com.torneno.generation.data.ResultPipelineData;
import com.torneno.generation.data.TextPipelineData;
import com.torneno.generation.pipeline.GenerationPipeline;
import com.torneno.generation.pipeline.PipelineStatus;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class InMemoryGenerationPipeline implements GenerationPipeline<PipelineData<String[], Void>> {
  private final List<TextPipelineData> requests = new CopyOnWriteArrayList<>();
  private volatile Function<String[], Set<String>> responder = names -> new LinkedHashSet<>(Arrays.asList(names));

  /** Sets how the input names are turned into the generated names. */
  public void setResponder(Function<String[], Set<String>> responder) {
    this.responder = responder;
  }

  /** The inputs received, in order. */
  public List<TextPipelineData> getRequests() {
    return List.copyOf(requests);
  }

  @Override
  public ResultPipelineData<?, ?> execute(PipelineData<String[], Void> input) {
    TextPipelineData text = (TextPipelineData) input;
    requests.add(text);
    try {
      return new ResultPipelineData<>(PipelineStatus.COMPLETED, responder.apply(text.getContent()));
    } catch (RuntimeException e) {
      return new ResultPipelineData<>(PipelineStatus.FAILED, e.getMessage());
    }
  }
}

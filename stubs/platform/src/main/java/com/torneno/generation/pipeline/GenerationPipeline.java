// Stand-in for the host platform's generation pipeline: turns pipeline input into a result.
package com.torneno.generation.pipeline;

import com.torneno.generation.data.ResultPipelineData;

public interface GenerationPipeline<T> {
  ResultPipelineData<?, ?> execute(T input);
}

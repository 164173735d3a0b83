// Stand-in for the host platform's generation pipeline data (I = input content, O = output content).
package com.torneno.generation.data;

public interface PipelineData<I, O> {
}

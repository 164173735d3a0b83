// Stand-in for the host platform's EvalPath: the evaluation path passed to functions (carries nothing here).
package com.torneno.core.expr;

public class EvalPath {
}

// Stand-in for the host platform's ExpressionEnvironment: the (opaque) environment an expression evaluates in.
package com.torneno.core.expr.portable.environment;

public class ExpressionEnvironment {
}

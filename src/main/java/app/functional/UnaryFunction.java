/*
 * Declares a one-argument Kotlin-compatible function type whose apply returns one result.
 */
package app.functional;

import kotlin.Function;

public interface UnaryFunction extends Function {
   Object apply(Object value);
}

/*
 * Declares a two-argument Kotlin-compatible function type whose combine returns one result.
 */
package app.functional;

import kotlin.Function;

public interface BinaryFunction extends Function {
   Object combine(Object first, Object second);
}

package sessions;

import java.util.Map;

import app.functional.BinaryFunction;

import kotlin.coroutines.Continuation;

public interface SessionCollector {
    /**
     * The continuation is the last parameter, and both callbacks share the type BinaryFunction.
     */
    Object collect(
            Map map,
            BinaryFunction firstCallback,
            BinaryFunction secondCallback,
            Continuation continuation);
}

package sessions;

import java.util.Map;

import app.functional.p_2;

public interface SessionCollector {
    /**
     * The continuation is the last parameter, and both callbacks share the type p_2.
     */
    Object collect(
            Map map,
            p_2 firstCallback,
            p_2 secondCallback,
            n4.d_2 continuation);
}

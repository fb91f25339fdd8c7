package sessions;

import k4.s_2;

public interface SessionConfigProvider {
    Boolean getSessionEnabled();

    Double getSamplingRate();

    Object collectSessionData(n4.d_2 continuation);

    F4.a_2 getRestartTimeout();

    /**
     * Default for implementations without their own collection; it returns s_2.a and never reads
     * either argument.
     */
    abstract class Defaults {
        public static Object collectSessionDataDefault(SessionConfigProvider sessionConfigProvider, n4.d_2 continuation) {
            return s_2.a;
        }
    }
}

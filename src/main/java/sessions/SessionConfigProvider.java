package sessions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface SessionConfigProvider {
    Boolean getSessionEnabled();

    Double getSamplingRate();

    Object collectSessionData(Continuation continuation);

    Duration getRestartTimeout();

    /**
     * Default for implementations without their own collection; it returns Unit.INSTANCE and never reads
     * either argument.
     */
    abstract class Defaults {
        public static Object collectSessionDataDefault(SessionConfigProvider sessionConfigProvider, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }
}

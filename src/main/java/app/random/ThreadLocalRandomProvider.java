package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import intrinsics.KotlinIntrinsics;
import platform.PlatformRandom;

/**
 * Hands out the calling thread's ThreadLocalRandom, which belongs to that thread alone.
 */
public final class ThreadLocalRandomProvider extends PlatformRandom {
    @Override
    public Random random() {
        final ThreadLocalRandom current = ThreadLocalRandom.current();
        KotlinIntrinsics.checkExpressionNotNull(current, "current()");
        return current;
    }
}

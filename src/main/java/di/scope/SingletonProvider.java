package di.scope;

import javax.inject.Provider;

import java.util.Objects;

/**
 * A {@link Provider} implementation which caches a single instance and returns that instance on
 * each call to {@link #get()}. This implementation is thread-safe and performs double-check
 * locking.
 *
 */
public final class SingletonProvider implements Provider {
  /**
   * Sentinel distinct from any value the delegate can return, including null, so a null result is
   * cached like any other and the delegate is not called again.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * Volatile so a null written after the first call is seen by all threads; only read while
   * cachedValue is still the sentinel.
   */
  private volatile Provider delegate;
  private volatile Object cachedValue = UNINITIALIZED;

  private SingletonProvider(Provider delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns a scoped version of the provided {@link Provider}. If the provider is already scoped,
   * it is simply returned.
   */
  public static Provider wrap(Provider provider) {
    Objects.requireNonNull(provider);
    // Wrapping twice would only add a second cache layer, so an already wrapped provider is
    // returned as is.
    if (provider instanceof SingletonProvider) {
      return provider;
    } else {
      return new SingletonProvider(provider);
    }
  }

  /**
   * Only differs from the sentinel when delegate.get() re-entered get() on the same thread, since
   * the monitor is reentrant; the outer call must then produce the same object or fail.
   */
  private static Object resolveResult(Object currentValue, Object newValue) {
    if (currentValue == UNINITIALIZED || currentValue == newValue) {
      return newValue;
    } else {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
  }

  /**
   * Returns a factory result, cached by this provider. The factory will be invoked no more than
   * once and the same object will be returned by all calls to this method.
   */
  @Override
  public Object get() {
    Object result = cachedValue; // read volatile
    // Fast path: once cached, the volatile read alone publishes the value and the lock is never
    // taken.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock because another thread may have filled the cache while this one
        // waited.
        result = cachedValue; // read volatile
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // check result for recursion and update cached value
          cachedValue = resolveResult(cachedValue, result); // write volatile
          // Cleared only after cachedValue is set, so later calls take the fast path and never
          // touch the null delegate.
          delegate = null; // release reference for gc
        }
      }
    }
    return result;
  }
}

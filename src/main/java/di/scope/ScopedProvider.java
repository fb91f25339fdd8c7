package di.scope;

import javax.inject.Provider;

/**
 * An interface which marks a provider as scoped. For example, the result of {@code get()} on a
 * {@link ScopedProvider} will be cached for the lifetime of some other object, such as a request, a
 * user session, etc.
 *
 */
public interface ScopedProvider extends Provider {}

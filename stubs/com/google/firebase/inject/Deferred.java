// Stand-in for the Firebase components SDK's Deferred, which no registry serves: a dependency that
// may arrive later and is handed to each registered handler once it does.
package com.google.firebase.inject;

public interface Deferred<T> {
    void whenAvailable(DeferredHandler<T> handler);

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}

// Stand-in for the Firebase components SDK's lazy Provider, which no registry serves: hands out an
// instance on get().
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}

// Stand-in for the Firebase components SDK's ComponentContainer, which no registry serves: where a
// component factory looks up what it depends on.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> T get(Qualified<T> type);

    <T> Set<T> setOf(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);
}

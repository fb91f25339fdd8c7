// Stand-in for the Firebase components SDK's ComponentFactory, which no registry serves: builds a
// component's instance from the container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}

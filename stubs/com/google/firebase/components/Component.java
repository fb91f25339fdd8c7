// Stand-in for the Firebase components SDK's Component, which no registry serves: a registration of
// the interfaces a class provides, the dependencies it needs and the factory that builds it.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Component<T> {
    private final List<Class<?>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(List<Class<?>> providedInterfaces, List<Dependency> dependencies, ComponentFactory<T> factory) {
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(anInterface, additionalInterfaces);
    }

    public static final class Builder<T> {
        private final List<Class<?>> providedInterfaces = new ArrayList<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> anInterface, Class<? super T>[] additionalInterfaces) {
            providedInterfaces.add(anInterface);
            providedInterfaces.addAll(Arrays.asList(additionalInterfaces));
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            return new Component<>(Collections.unmodifiableList(new ArrayList<>(providedInterfaces)),
                    Collections.unmodifiableList(new ArrayList<>(dependencies)), factory);
        }
    }
}

// Stand-in for the Firebase components SDK's Dependency, which no registry serves: what a component
// needs from the container (one instance, a provider of one, or the set of all).
package com.google.firebase.components;

public final class Dependency {
    private static final int REQUIRED = 0;
    private static final int SET = 1;
    private static final int PROVIDER = 2;

    private final Object type;
    private final int kind;

    private Dependency(Object type, int kind) {
        this.type = type;
        this.kind = kind;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, REQUIRED);
    }

    public static Dependency required(Qualified<?> type) {
        return new Dependency(type, REQUIRED);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, SET);
    }

    public static Dependency requiredProvider(Class<?> type) {
        return new Dependency(type, PROVIDER);
    }
}

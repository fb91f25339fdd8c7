package provider;

/**
 * Stand-in for the supplier type of a component SDK that no registry serves: hands out one value
 * (a set, for util.lazy.LazyUnionSet) when asked.
 */
public interface SetSupplier {
    Object get();
}

package util.lazy;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.inject.Provider;

/**
 * Collects the values of its suppliers into one set on the first call to get();
 * suppliers added afterwards are resolved at once.
 */
class LazyUnionSet implements Provider {
    private volatile Set pending;
    private volatile Set resultSet = null;

    LazyUnionSet(Collection arr) {
        pending = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
        pending.addAll(arr);
    }
    static LazyUnionSet fromCollection(Collection s) {
        return new LazyUnionSet(s);
    }
    /**
     * Runs only under the lock from get(), while resultSet is still null. Each supplier's get()
     * result goes into a new set as one element; that set is then published as resultSet.
     */
    private synchronized void drainPending() {
        Set s = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
        for (Provider src: (Set<Provider>)pending) {
            s.add(src.get());
        }
        // A null pending marks the drain as done. addSource then writes straight into resultSet.
        pending = null;
        resultSet = s;
    }
    synchronized void addSource(Provider s) {
        if (resultSet == null) {
            pending.add(s);
        } else {
            resultSet.add(s.get());
        }
    }
    @Override
    public Set get() {
        // Double-checked: re-testing under the lock keeps set creation and the drain to a single
        // run.
        if (resultSet == null) {
            synchronized (this) {
                if (resultSet == null) {
                    drainPending();
                }
            }
        }
        return Collections.unmodifiableSet(resultSet);
    }
}

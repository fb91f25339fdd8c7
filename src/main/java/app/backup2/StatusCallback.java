/*
 * Declares three status hooks; check receives whether cancelling is allowed.
 */
package app.backup2;

public interface StatusCallback {
    void finish2();
    boolean check(boolean allowCancel);
    void reset();
}

/*
 * Extends task control with prepare and complete hooks around a run.
 */
package app.backupmode;

public interface CloudTaskLifecycle extends CloudTaskControl {
    void prepare();
    void complete();
}

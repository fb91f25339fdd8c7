/*
 * Starts paused, so every message is held until the first resume call. While paused, handleMessage
 * stores a copy, because the looper recycles the original once handleMessage returns. resume then
 * resends the held messages in arrival order, and they pass through handleMessage again before
 * reaching processMessage.
 */
package com.lanretix.android.welsavio.commons;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

// Queues messages while paused and delivers them on resume
public abstract class PausableHandler extends Handler {
    protected final Vector<Message> queue = new Vector<>();
    private final AtomicBoolean queueing = new AtomicBoolean(true);

    protected abstract void processMessage(Message message);

    public final void pause() {
        this.queueing.set(true);
    }

    public final void resume() {
        this.queueing.set(false);
        synchronized (this.queue) {
            while (this.queue.size() > 0) {
                Message msg = this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                // If pause is called before these resent messages are delivered, they are queued
                // again.
                sendMessage(msg);
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.queueing.get()) {
            synchronized (this.queue) {
                Message m = new Message();
                m.copyFrom(msg);
                this.queue.add(m);
            }
            return;
        }
        processMessage(msg);
    }
}

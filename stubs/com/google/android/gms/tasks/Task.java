// Stand-in for the Play services Tasks API's Task, which no registry serves: the outcome of a piece
// of work, set once when the work finishes.
package com.google.android.gms.tasks;

public final class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    synchronized void setResult(T result) {
        this.result = result;
        this.complete = true;
    }

    synchronized void setException(Exception exception) {
        this.exception = exception;
        this.complete = true;
    }
}

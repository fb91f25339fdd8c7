/*
 * Queues thumbnail requests for BrowseItems and runs them in batched Tasks on one lazily started
 * HandlerThread, then posts results to callbacks on the UI thread. load merges a new request into
 * an equal pending or running one by adding listeners, otherwise appends it, and then calls
 * processQueue. processQueue starts tasks while fewer than maxConcurrent run, each taking up to
 * getBatchSize requests that are still wanted. When requireToken is set, no task starts until a
 * token arrives through AlmlClientWrapper. A failed fetch answers every still-wanted pending
 * request with a null bitmap. A finished task leaves running, delivers bitmaps and calls
 * processQueue again, and lock guards pending, running and each task's request list.
 */
package com.lanretix.android.welsavio.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ThumbnailLoader {
    /**
     * An error code with an optional message. The one-argument constructor leaves the message
     * null.
     */
    public static class ApiError {
        public final String code;
        public final String message;

        ApiError(String code) {
            this.code = code;
            this.message = null;
        }

        ApiError(String code, final String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "code='" + code + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * isWanted lets a listener withdraw interest. Request.isCancelled calls it with the request's
     * item as the argument.
     */
    public interface Callback {
        boolean isWanted(Object owner);

        void onLoaded(BrowseItem data, Bitmap thumb, Object owner);
        void onRawLoaded(BrowseItem data, byte[] bytes, Object owner, int thumbWidth, int thumbHeight);
    }

    protected class Request {
        BrowseItem data = null;
        /**
         * Raw list of Callback. The same callback can appear more than once when load adds both
         * the caller's callback and the registered one.
         */
        final List listeners = new ArrayList();

        Request(BrowseItem item, Callback listener) {
            data = item;
            listeners.add(listener);
        }

        void addListener(Callback l) {
            listeners.add(l);
        }

        /**
         * A request counts as cancelled only when no listener still wants it, so one interested
         * listener keeps it alive.
         */
        boolean isCancelled() {
            for (Object listener : listeners) {
                Callback callback = (Callback) listener;

                if (callback.isWanted(data)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Equality rests on matchesItem, and any exception is logged and treated as unequal.
         * pending.indexOf and findRequest both rely on this.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Request) {
                try {
                    Request request = (Request) obj;
                    return this.data.matchesItem(request.data);
                } catch (Throwable e) {
                    DebugLog.error(e);
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return data.getItemHash();
        }
    }

    /**
     * run delivers raw bytes only when shouldLoad returns true, then delivers bitmaps from finish.
     * Both passes look up each request's item in the bytes and bitmaps maps.
     */
    protected abstract class Task implements Runnable {
        protected List requests = new ArrayList();
        protected HashMap bytes = new HashMap();
        protected HashMap bitmaps = new HashMap();
        protected boolean cancelled = false;
        abstract boolean shouldLoad();

        /**
         * A missing entry yields null, which is passed to listeners as a null bitmap.
         */
        private Bitmap getBitmap(BrowseItem data) {
            return (bitmaps.containsKey(data)) ? (Bitmap) bitmaps.get(data) : null;
        }

        private byte[] getBytes(BrowseItem data) {
            return (bytes.containsKey(data)) ? (byte[]) bytes.get(data) : null;
        }

        private void notifyBitmap(Callback l, Request req, Bitmap b) {
            l.onLoaded(req.data, b, getToken());
        }

        /**
         * Width and height are reported as 0 when there is no bitmap for the item.
         */
        private void notifyBytes(Callback l, BrowseItem data, byte[] bytes, Bitmap b) {
            l.onRawLoaded(data, bytes, getToken(),
                    b == null ? 0 : b.getWidth(),
                    b == null ? 0 : b.getHeight());
        }

        /**
         * Holds lock while posting so that requests cannot change mid-walk. The callbacks run
         * later on the UI thread, and cancellation is checked only before each post.
         */
        private void deliverBitmaps() {
            synchronized (lock) {
                for (Object r1 : requests) {
                    Request req = (Request) r1;
                    if (cancelled) return;

                    final Bitmap b = getBitmap(req.data);

                    for (Object listener : req.listeners) {
                        final Callback l = (Callback) listener;

                        if (!cancelled) {
                            runOnUi(() -> this.notifyBitmap(l, req, b));
                        }
                    }
                }
            }
        }

        private void deliverBytes() {
            synchronized (lock) {
                for (Object r1 : requests) {
                    Request req = (Request) r1;
                    if (cancelled) return;

                    final BrowseItem data = req.data;
                    final byte[] bytes = getBytes(data);
                    final Bitmap b = getBitmap(data);

                    for (Object listener : req.listeners) {
                        final Callback l = (Callback) listener;

                        if (!cancelled) {
                            runOnUi(() -> this.notifyBytes(l, data, bytes, b));
                        }
                    }
                }
            }
        }

        /**
         * Passed to every callback as the owner argument.
         */
        abstract Object getToken();

        public abstract int getBatchSize();

        public void addRequest(Request req) {
            synchronized (lock) {
                requests.add(req);
            }
        }

        /**
         * Only sets the flag. Runnables already posted to the UI thread still run.
         */
        public void cancel() {
            cancelled = true;
            DebugLog.debug("this=" + this);
        }

        /**
         * Does no locking itself. load calls it while holding lock.
         */
        public Request findRequest(Request req) {
            for (Object r1 : requests) {
                Request request = (Request) r1;
                if (request.equals(req)) {
                    return request;
                }
            }
            return null;
        }

        /**
         * The task leaves running before dispatch, so its slot is free when processQueue counts
         * running tasks. Bitmaps are delivered even when shouldLoad returned false.
         */
        protected void finish() {
            DebugLog.enter();
            synchronized (lock) {
                getRunning(ThumbnailLoader.this).remove(this);
                deliverBitmaps();
            }
            dispatch(ThumbnailLoader.this);
        }

        @Override
        public void run() {
            DebugLog.enter("this=" + this);
            // A task cancelled before it starts does nothing.
            if (cancelled) {
                DebugLog.exit("cancel=" + cancelled + " this=" + this);
                return;
            }

            if (shouldLoad()) {
                deliverBytes();
            }

            // A task cancelled during loading neither delivers bitmaps nor triggers processQueue.
            if (!cancelled) {
                finish();
            }

            DebugLog.exit("cancel=" + cancelled + " this=" + this);
        }
    }

    protected final Object lock = new Object();
    /**
     * One registered callback per item, added as an extra listener to each load of that item.
     */
    protected HashMap listeners = new HashMap();
    protected final ContextProvider owner;
    /**
     * Zero width or height makes resize return the bitmap unchanged.
     */
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    /**
     * Set only by a successful token fetch. Nothing in this class clears it.
     */
    protected String token = null;

    private Handler handler;
    private final boolean requireToken;
    private final LinkedList pending = new LinkedList();
    private final List running = new ArrayList();
    private int maxConcurrent = EnvSettings.getThumbTaskNum();
    private HandlerThread workThread = null;
    /**
     * Stops a second token request while one is in flight, and onTokenResult clears it.
     */
    private boolean busy = false;

    protected abstract Task createTask();

    /**
     * @param requireToken ALMLがないと取得できないもの
     * @param thumbWidth   サムネイル幅
     * @param thumbHeight  サムネイル高さ
     */
    public ThumbnailLoader(ContextProvider owner, boolean requireToken, int thumbWidth, int thumbHeight) {
        // The constructor without size arguments leaves both dimensions at 0, so no resizing is
        // done.
        this.owner = owner;
        this.requireToken = requireToken;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public ThumbnailLoader(ContextProvider owner, boolean requireToken) {
        this.owner = owner;
        this.requireToken = requireToken;
    }

    private static void dispatch(ThumbnailLoader loader) {
        loader.processQueue();
    }

    private static List getRunning(ThumbnailLoader loader) {
        return loader.running;
    }

    private static void notifyEmpty(final Callback l, final Request req) {
        l.onLoaded(req.data, null, null);
    }

    /**
     * Status 0 stores the token and starts queued work. Any other status drains pending and posts
     * a null bitmap with a null owner to each listener of every request still wanted, leaving them
     * nothing to wait for.
     */
    private void onTokenResult(int status, final String token, String error, final Map arg3) {
        DebugLog.debug("ALML:ThumbnailLoader.this:" + this);
        DebugLog.debug("ALML:トークン取得:" + status);
        // トークンの値はログに出さない
        DebugLog.debug("ALML:トークン:" + (token != null ? "****" : "null"));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);

        if (status == 0) {
            this.token = token;
            processQueue();
        } else {
            while (!pending.isEmpty()) {
                final Request removed = (Request) pending.remove();

                if (!removed.isCancelled()) {
                    for (Object listener : removed.listeners) {
                        final Callback l = (Callback) listener;

                        runOnUi(() -> notifyEmpty(l, removed));
                    }
                }
            }
        }
        busy = false;
    }

    /**
     * Synchronized on the loader, separately from lock. processQueue always passes false for
     * isCloudExist.
     */
    private synchronized void fetchToken(final boolean isCloudExist) {
        if (busy == false) {
            DebugLog.debug("start this:" + this);
            busy = true;

            AlmlClientWrapper alml = new AlmlClientWrapper();
            alml.requestToken(this.owner.getContext(),
                    ServiceModeUtils.getReservedName(),
                    ServiceModeUtils.getReservedAltName(),
                    this::onTokenResult,
                    isCloudExist);

        } else {
            DebugLog.debug("working:");
        }
    }

    /**
     * Example: with maxConcurrent 2, one task running, batch size 3 and pending [A cancelled, B,
     * C, D, E], one task gets B, C and D while A is dropped and not counted. Running then reaches
     * 2, and E waits until a task finishes.
     */
    private void processQueue() {
        DebugLog.debug("this:" + this);

        synchronized (lock) {
            if (!requireToken || token != null) {
                DebugLog.debug("queue size:" + pending.size());

                while (running.size() < maxConcurrent && !pending.isEmpty()) {
                    DebugLog.debug("start DownLoadTask");

                    Task task = createTask();
                    int batchSize = task.getBatchSize();

                    // スキップした要求は件数に含めない
                    for (int i = 0; i < batchSize; ) {
                        // i advances only when a request is added, so skipped requests do not
                        // shrink the batch. A task can still get fewer requests, even none, when
                        // pending runs out.
                        if (pending.isEmpty()) {
                            break;
                        }

                        final Request req = (Request) pending.remove();

                        if (req.isCancelled()) {
                            DebugLog.debug("info is changed. skip: " + req.data);
                            continue;
                        }

                        task.addRequest(req);
                        i++;
                    }

                    running.add(task);

                    // The thread is created on first use and again after cancelAll has set it to
                    // null.
                    if (workThread == null) {
                        workThread = new HandlerThread(ThumbnailLoader.class.getSimpleName() + this.hashCode());
                        workThread.start();
                        handler = new Handler(workThread.getLooper());
                    }

                    handler.post(task);
                }
            } else {
                // Without a token, pending requests wait and a token fetch starts unless one is
                // already busy.
                fetchToken(false);
            }
        }
    }

    public void addListener(BrowseItem item, Callback l) {
        listeners.put(item, l);
    }

    /**
     * Pending requests are dropped without any callback. Tasks already posted are still run by
     * quitSafely but return at once because they are cancelled.
     */
    public synchronized void cancelAll() {
        synchronized (lock) {
            pending.clear();

            for (Object t1 : running) {
                Task task = (Task) t1;
                task.cancel();
            }

            running.clear();

            if (workThread != null) {
                workThread.quitSafely();
            }

            workThread = null;
            handler = null;
        }
    }

    public void removeListener(BrowseItem item) {
        listeners.remove(item);
    }

    public Bitmap resize(Bitmap bitmap) {
        if (thumbWidth != 0 && thumbHeight != 0) {
            bitmap = BitmapUtils.resizeBitmap(bitmap, thumbWidth, thumbHeight);
        }
        return bitmap;
    }

    /**
     * Only owners that are an ActivityProvider or FragmentHost with a non-null activity get the
     * function run. Otherwise it is dropped without notice, and exceptions are logged.
     */
    protected void runOnUi(Runnable func) {
        Activity act = null;

        if (owner instanceof ActivityProvider) {
            ActivityProvider provider = (ActivityProvider) owner;
            act = provider.getActivity();
        } else if (owner instanceof FragmentHost) {
            FragmentHost provider = (FragmentHost) owner;
            act = provider.getActivity();
        }

        if (act != null) {
            try {
                act.runOnUiThread(func);
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        }
    }

    /**
     * Example: loading item X while an equal request for X is pending adds this callback, and any
     * registered one, to that request and queues nothing new.
     */
    public void load(BrowseItem item, Callback l) {
        DebugLog.debug("this:" + this + ", data:" + item);
        synchronized (lock) {
            Request req = new Request(item, l);
            final Callback registered = (Callback) listeners.get(item);
            if (registered != null) {
                req.addListener(registered);
            }

            int index = pending.indexOf(req);

            if (index >= 0) {
                DebugLog.debug("already exist:" + item);

                Request pendingRequest = (Request) pending.get(index);
                pendingRequest.addListener(l);

                if (registered != null) {
                    pendingRequest.addListener(registered);
                }
            } else {
                Request runningRequest = null;

                // Searches each running task's batch, so a request already being loaded also gains
                // the new listeners.
                for (Object t1 : running) {
                    Task task = (Task) t1;
                    runningRequest = task.findRequest(req);

                    if (runningRequest != null) {
                        DebugLog.debug("already running:" + item);
                        runningRequest.addListener(l);

                        if (registered != null) {
                            runningRequest.addListener(registered);
                        }

                        break;
                    }
                }

                if (runningRequest == null) {
                    pending.add(req);
                }
            }

            // Runs even after a merge, so each load call can start waiting work or a token fetch.
            processQueue();
        }
    }
}

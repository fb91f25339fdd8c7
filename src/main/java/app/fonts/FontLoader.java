/*
 * Fetches downloadable fonts through FontsContractCompat and keeps the resulting typefaces in a
 * shared LRU cache keyed by request identifier and style. getTypefaceSync loads either on the
 * calling thread or through the shared executor with a wait limit. requestTypeface loads
 * asynchronously and merges concurrent requests for the same key into one load. Every outcome is
 * wrapped in a TypefaceResult whose code 0 means success, and callers receive it through the
 * callback's onResult.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class FontLoader {
    /**
     * Holds up to 16 typefaces; the least recently used one is evicted when a seventeenth is
     * added.
     */
    static final LruCache<String, Typeface> cache = new LruCache<>(16);
    private static final ExecutorService executor = AccountRecord.createExecutor("fonts-androidx", 10, 10000);
    static final Object lock = new Object();
    /**
     * Maps each cache key with a load in flight to the callbacks waiting for it; it is read and
     * changed only while holding lock.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<TypefaceResult>>> pendingRequests = new SimpleArrayMap<>();

    /**
     * Holds either a typeface with code 0 or a failure code with a null typeface.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }

    private static String createCacheKey(FontRequest req, int style) {
        // Produces, for example, "abc-1" for identifier "abc" and style 1, so each style of a
        // family is cached separately.
        return req.getIdentifier() + "-" + style;
    }

    // Maps the provider status and the first failing entry to a result code; 1 when no entries came back.
    private static int resultCodeFrom(FontsContractCompat.FontFamilyResult result) {
        int i = 0;
        // A provider status of 1 maps to -2; any other non-zero status maps to -3.
        if (result.getStatusCode() != 0) {
            return result.getStatusCode() != 1 ? -3 : -2;
        }

        FontsContractCompat.FontInfo[] entries = result.getFonts();
        if (entries != null && entries.length != 0) {
            i = 0;
            // The first entry with a non-zero code decides the result: a positive code is returned
            // as is, and a negative one becomes -3. For codes {0, 3, -1} the result is 3, and all
            // zeros give 0.
            for (FontsContractCompat.FontInfo entry : entries) {
                i = entry.getResultCode();
                if (i != 0) {
                    if (i >= 0) {
                        break;
                    }
                    i = -3;
                    break;
                }
            }
        } else {
            i = 1;
        }
        return i;
    }

    /**
     * Checks the cache again because another load may have stored this key since the caller's own
     * check. Only successfully created typefaces are cached, so failures are retried on the next
     * request.
     */
    static TypefaceResult loadTypeface(String cacheKey, Context context, FontRequest req, int style) {
        Typeface cached = cache.get(cacheKey);
        if (cached != null) {
            return new TypefaceResult(cached);
        }
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, req);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(-1);
        }
        int resultCode = resultCodeFrom(result);
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
        if (typeface != null) {
            cache.put(cacheKey, typeface);
            return new TypefaceResult(typeface);
        }
        return new TypefaceResult(-3);
    }

    /**
     * Reports the result exactly once through fontCallback on every path and returns the typeface,
     * or null on failure.
     */
    static Typeface getTypefaceSync(Context context, FontRequest requestDPrima, AccountColumn fontCallback, int style,  int timeoutInMillis) {
        final String cacheKey = FontLoader.createCacheKey(requestDPrima, style);
        final Typeface typeface = cache.get(cacheKey);
        if (typeface != null) {
            fontCallback.onResult(new TypefaceResult(typeface));
            return typeface;
        }
        // -1 means load on the calling thread without a timeout.
        if (timeoutInMillis == -1) {
            TypefaceResult result = FontLoader.loadTypeface(cacheKey, context, requestDPrima, style);
            fontCallback.onResult(result);
            return result.typeface;
        }
        final Callable<TypefaceResult> callable = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return FontLoader.loadTypeface(cacheKey, context, requestDPrima, style);
            }
        };
        try {
            // Waits through AccountRecord.submitAndWait for up to timeoutInMillis; an interrupted
            // wait is reported as -3 with a null typeface.
            TypefaceResult result = AccountRecord.submitAndWait(executor, callable, timeoutInMillis);
            fontCallback.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            fontCallback.onResult(new TypefaceResult(-3));
            return null;
        }

    }

    /**
     * Returns a typeface only on a cache hit; otherwise it returns null and the result arrives
     * later through fontCallback.
     */
    static Typeface requestTypeface(Context context, FontRequest requestDPrima, int style, Executor mainHandlerExecutor, AccountColumn fontCallback) {
        final String cacheKey = FontLoader.createCacheKey(requestDPrima, style);
        Typeface typeface = FontLoader.cache.get(cacheKey);
        if (typeface != null) {
            fontCallback.onResult(new TypefaceResult(typeface));
            return typeface;
        }
        // A missing result is reported as a failure.
        final Consumer<TypefaceResult> reply = new Consumer<TypefaceResult>() {
            @Override
            public void accept(final TypefaceResult typefaceResult) {
                TypefaceResult result = typefaceResult == null ? new TypefaceResult(-3) : typefaceResult;
                fontCallback.onResult(result);
            }
        };
        // Requests for the same key share one load; later callers only wait for its result.
        synchronized (lock) {
            final ArrayList<Consumer<TypefaceResult>> pendingReplies = pendingRequests.get(cacheKey);
            if (pendingReplies != null) {
                pendingReplies.add(reply);
                // This caller joins the load already in flight and is answered when that load
                // completes.
                return null;
            }
            final ArrayList<Consumer<TypefaceResult>> newReplies = new ArrayList<>();
            newReplies.add(reply);
            pendingRequests.put(cacheKey, newReplies);
        }

        // Catching every Throwable ensures waiters still get a result and the key still leaves
        // pendingRequests.
        final Callable<TypefaceResult> callable = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    return FontLoader.loadTypeface(cacheKey, context, requestDPrima, style);
                } catch (Throwable e) {
                    return new TypefaceResult(-3);
                }
            }
        };
        // When no executor is passed, the shared font executor is used.
        AccountRecord.execute(
                mainHandlerExecutor == null ? FontLoader.executor : mainHandlerExecutor,
                callable,
                new Consumer<TypefaceResult>() {
                    @Override
                    public void accept(final TypefaceResult typefaceResult) {
                        final ArrayList<Consumer<TypefaceResult>> waitingReplies;
                        // The key is removed under the lock before the callbacks run, so a later
                        // request starts a fresh load or hits the cache instead of joining a
                        // finished list. The callbacks themselves run outside the lock.
                        synchronized (FontLoader.lock) {
                            waitingReplies = pendingRequests.get(cacheKey);
                            if (waitingReplies == null) {
                                return;
                            }
                            pendingRequests.remove(cacheKey);
                        }
                        for (int i = 0; i < waitingReplies.size(); ++i) {
                            waitingReplies.get(i).accept(typefaceResult);
                        }
                    }
                }
        );
        return null;
    }
}

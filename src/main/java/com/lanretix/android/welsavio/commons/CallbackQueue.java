/*
 * Collects auth callbacks in one static list shared by all instances, so a single result reaches
 * every waiting caller. enqueue adds a callback and reports whether it arrived first. onResult
 * hands the result to everyone and empties the list.
 */
package com.lanretix.android.welsavio.commons;

import com.lanretix.market.alml.lib.AuthHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallbackQueue implements AuthHelper.AuthCallback {
	private static final ArrayList pending = new ArrayList();

	/**
	 * @return true when no other callback was pending before this call
	 */
	public static boolean enqueue(AuthHelper.AuthCallback callback) {
		synchronized (pending) {
			final boolean initial = pending.size() <= 0;
			// A callback already in the list is not added twice, but the return value still
			// reflects only whether the list was empty on entry.
			if (!pending.contains(callback)) {
				DebugLog.trace("add=" + callback);
				pending.add(callback);
			}

			if (!initial) {
				DebugLog.trace("too many callbacks");
			}

			return initial;
		}
	}

	@Override
	public void onResult(int result, String s1, String s2, Map map) {
		final List callbacks;
		synchronized (pending) {
			// The list is copied and cleared under the lock, then the callbacks run outside it.
			// This lets a callback enqueue a new request without blocking, and keeps later
			// arrivals for the next result.
			callbacks = new ArrayList(pending);
			pending.clear();
		}

		Iterator iterator = callbacks.iterator();
		while (iterator.hasNext()) {
			AuthHelper.AuthCallback callback = (AuthHelper.AuthCallback) iterator.next();
			DebugLog.trace("callback=" + callback);
			callback.onResult(result, s1, s2, map);
		}
	}
}

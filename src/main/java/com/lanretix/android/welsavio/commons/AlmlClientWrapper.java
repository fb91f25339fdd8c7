package com.lanretix.android.welsavio.commons;

import android.app.Activity;
import android.content.Context;

import com.lanretix.market.alml.lib.g_2;

/**
 * Overlapping calls share one request: only the first reaches super, and the rest wait in the
 * static queue for its result.
 */
public class AlmlClientWrapper extends g_2 {

	private final CallbackQueue queue;

	public AlmlClientWrapper() {
		this.queue = new CallbackQueue();
	}

	@Override
	public void B(Activity activity, String s1, String s2, g_2.f_2 callback, boolean flag) {
		// The application context keeps the queued callback from holding the Activity while it
		// waits.
		if (CallbackQueue.enqueue(new TermsOfServiceCallback(activity.getApplicationContext(), callback))) {
			super.B(activity, s1, null, queue, flag);
		}
	}

	@Override
	public void C(Context context, String s1, String s2, g_2.f_2 callback, boolean flag) {
		if (CallbackQueue.enqueue(new TermsOfServiceCallback(context.getApplicationContext(), callback))) {
			super.C(context, s1, null, queue, flag);
		}
	}
}

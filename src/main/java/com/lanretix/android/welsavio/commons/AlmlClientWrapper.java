/*
 * Lets concurrent token requests share one AuthHelper fetch. Each caller's callback is wrapped in
 * a TermsOfServiceCallback and added to the static CallbackQueue list. Only a caller that finds
 * the list empty starts the fetch, and the queue fans its result out to every waiter.
 */
package com.lanretix.android.welsavio.commons;

import android.app.Activity;
import android.content.Context;

import com.lanretix.market.alml.lib.AuthHelper;

public class AlmlClientWrapper extends AuthHelper {

	private final CallbackQueue queue;

	public AlmlClientWrapper() {
		this.queue = new CallbackQueue();
	}

	/**
	 * A request made while another is pending only joins the list and receives that fetch's
	 * result.
	 */
	public void requestToken(Activity activity, String s1, String s2, AuthHelper.AuthCallback callback, boolean flag) {
		if (CallbackQueue.enqueue(new TermsOfServiceCallback(activity.getApplicationContext(), callback))) {
			super.fetchAuOneToken(activity, s1, null, queue, flag);
		}
	}

	public void requestToken(Context context, String s1, String s2, AuthHelper.AuthCallback callback, boolean flag) {
		if (CallbackQueue.enqueue(new TermsOfServiceCallback(context.getApplicationContext(), callback))) {
			super.fetchAuOneTokenSilent(context, s1, null, queue, flag);
		}
	}
}

/*
 * Main-thread half of the token request. TokenFetcher posts this task to the main looper, and run
 * asks AlmlClientWrapper for a token using the reserved names from ServiceModeUtils. The
 * TokenCallback it passes fills the shared result code and token builder, then releases the latch
 * the worker waits on.
 */
package com.lanretix.android.welsavio.receivers;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

class TokenRequestTask implements Runnable {
	final TokenFetcher fetcher;
	final AtomicInteger resultCode;
	final StringBuilder tokenBuilder;
	final CountDownLatch latch;

	TokenRequestTask(TokenFetcher fetcher, AtomicInteger resultCode, StringBuilder tokenBuilder, CountDownLatch latch) {
		this.fetcher = fetcher;
		this.resultCode = resultCode;
		this.tokenBuilder = tokenBuilder;
		this.latch = latch;
	}

	@Override
	public void run() {
		(new AlmlClientWrapper()).requestToken(fetcher.context, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
				new TokenCallback(this), false);
	}
}

package com.lanretix.android.welsavio.receivers;

import com.lanretix.market.alml.lib.AuthHelper;

import java.util.Map;

class TokenCallback implements AuthHelper.AuthCallback {
	final TokenRequestTask requestTask;

	TokenCallback(TokenRequestTask task) {
		this.requestTask = task;
	}

	@Override
	public void onResult(int success, String errorMessage, String errorDetail, Map extracted) {
		// The code and token are written before countDown, so the thread returning from await sees
		// them. On failure the builder gets "null", but waitForToken throws before reading it.
		requestTask.resultCode.set(success);
		String authToken = TokenFetcher.parseTokenFor(requestTask.fetcher, success, errorMessage);
		requestTask.tokenBuilder.append(authToken);
		requestTask.latch.countDown();
	}
}

/*
 * Receives the token result from AuthHelper and hands it to the waiting TokenFetcher through its
 * TokenRequestTask's shared fields: the result code, then the parsed token, then the latch
 * release.
 */
package com.lanretix.android.welsavio.receivers;

import com.lanretix.market.alml.lib.AuthHelper;

import java.util.Map;

class TokenCallback implements AuthHelper.AuthCallback {
	final TokenRequestTask requestTask;

	TokenCallback(TokenRequestTask task) {
		this.requestTask = task;
	}

	@Override
	public void onResult(int resultCode, String token, String extra, Map resultMap) {
		requestTask.resultCode.set(resultCode);
		String authToken = TokenFetcher.parseTokenFor(requestTask.fetcher, resultCode, token);
		requestTask.tokenBuilder.append(authToken);
		// Counting down last means the thread waiting on the latch sees the code and token already
		// set.
		requestTask.latch.countDown();
	}
}

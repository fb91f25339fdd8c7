/*
 * Receives the token result for a TokenRequestTask and fills the task's shared holders: the
 * numeric code, any OperationResult found under "ast_result" in the map, and the token as filtered
 * by IdPwSyncService. The latch is counted down last, which releases the thread waiting in
 * requestAuToken.
 */
package com.lanretix.android.welsavio.services;

import com.lanretix.market.alml.lib.AuthHelper;

import model.ButtonResourceModel.OperationResult;

import java.util.Map;

class TokenRequestCallback implements AuthHelper.AuthCallback {

    final TokenRequestTask task;

    TokenRequestCallback(TokenRequestTask task) {

        this.task = task;
    }

    @Override
    public void onResult(int resultCode, String token, String extra, Map map) {

        task.resultCode.set(resultCode);
        if (map != null) {
            Object result = map.get("ast_result");
            if (result instanceof OperationResult) {
                task.astaResult.set(result);
            }
        }
        task.builder.append(IdPwSyncService.forwardTokenResult(task.service, resultCode, token));
        task.latch.countDown();
    }
}

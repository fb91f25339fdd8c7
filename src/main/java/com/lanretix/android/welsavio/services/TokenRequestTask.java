/*
 * Holds the values that requestAuToken waits on. When run on the main looper, it asks
 * AlmlClientWrapper for a token with the reserved names from ServiceModeUtils.
 * TokenRequestCallback fills the fields, and requestAuToken reads them only after the latch
 * reaches zero. forceRefresh passes requestAuToken's refresh flag through unchanged, so a retry
 * can ask for a new token rather than a cached one.
 */
package com.lanretix.android.welsavio.services;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class TokenRequestTask implements Runnable {

    final IdPwSyncService service;
    final AtomicInteger resultCode;
    final AtomicReference astaResult;
    final StringBuilder builder;
    final CountDownLatch latch;
    final boolean forceRefresh;

    TokenRequestTask(IdPwSyncService service, AtomicInteger resultCode, AtomicReference astaResult, StringBuilder builder, CountDownLatch latch, boolean refresh) {

        this.service = service;
        this.resultCode = resultCode;
        this.astaResult = astaResult;
        this.builder = builder;
        this.latch = latch;
        forceRefresh = refresh;
    }

    @Override
    public void run() {
        new AlmlClientWrapper()
                .requestToken(service, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                new TokenRequestCallback(this), forceRefresh);
    }
}

package com.lanretix.android.welsavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The worker base of the process services: work runs on the worker thread, and the stop and error
 * broadcasts end only the service they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkerIntentServiceTest {

    public static class TestWorker extends WorkerIntentService {
        final CountDownLatch handled = new CountDownLatch(1);
        volatile Intent handledIntent;
        volatile int handledStartId;
        volatile Thread handledOn;
        boolean stopRequested;
        String errorCode;

        public TestWorker() {
            super("TestWorker");
        }

        @Override
        protected void onHandleWork(Intent intent, int startId) {
            handledIntent = intent;
            handledStartId = startId;
            handledOn = Thread.currentThread();
            handled.countDown();
        }

        @Override
        protected void onError(String code) {
            errorCode = code;
        }

        @Override
        protected void onStopRequested() {
            stopRequested = true;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private TestWorker createWorker() {
        return Robolectric.buildService(TestWorker.class).create().get();
    }

    @Test
    public void startCommandRunsTheWorkOnTheWorkerThread() throws Exception {
        TestWorker worker = createWorker();
        Intent work = new Intent("work");

        worker.onStartCommand(work, 0, 7);

        assertTrue(worker.handled.await(5, TimeUnit.SECONDS));
        assertEquals("work", worker.handledIntent.getAction());
        assertEquals(7, worker.handledStartId);
        assertNotSame(Looper.getMainLooper().getThread(), worker.handledOn);
    }

    @Test
    public void stopForThisServiceStopsIt() {
        TestWorker worker = createWorker();

        WorkerIntentService.sendStopForClass(context, TestWorker.class.getName());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(worker.stopRequested);
        assertTrue(worker.stopped);
        assertTrue(shadowOf(worker).isStoppedBySelf());
    }

    @Test
    public void stopAndErrorForAnotherServiceAreIgnored() {
        TestWorker worker = createWorker();

        WorkerIntentService.sendStopForClass(context, "com.example.Other");
        WorkerIntentService.sendProcessErrorWithCode(context, "com.example.Other", "BU-01");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(worker.stopRequested);
        assertNull(worker.errorCode);
        assertFalse(worker.stopped);
    }

    @Test
    public void errorForThisServiceEndsItWithTheCode() {
        TestWorker worker = createWorker();

        WorkerIntentService.sendProcessErrorWithCode(context, TestWorker.class.getName(), "BU-21");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("BU-21", worker.errorCode);
        assertFalse(worker.stopRequested);
        assertTrue(worker.stopped);
        assertTrue(shadowOf(worker).isStoppedBySelf());
    }
}

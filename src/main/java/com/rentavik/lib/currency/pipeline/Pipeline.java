/*
 * Runs a dedicated Looper thread for currency work and exposes its PipelineHandler. start() blocks
 * the caller until run() has created the handler, so getHandler() normally returns non-null right
 * after start() returns.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Pipeline extends Thread {

    /**
     * Volatile because it is written on the pipeline thread and read by getHandler callers on
     * other threads.
     */
    private volatile PipelineHandler mHandler;

    private CountDownLatch mSyncLock = new CountDownLatch(1);

    public Pipeline() {
        super("CurrencyManager pipeline thread");
    }

    public PipelineHandler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare(), so the no-arg Handler binds to this thread's looper.
        mHandler = new PipelineHandler();
        mSyncLock.countDown();
        Looper.loop();
    }

    @Override
    public synchronized void start() {
        super.start();

        // Waits up to 500 seconds for run() to count down; on timeout or interrupt getHandler() may
        // return null.
        if (mSyncLock.getCount() != 0) {
            try {
                mSyncLock.await(500, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        mSyncLock = null;
    }
}

/*
 * Subclasses supply makeRequest; execute runs it on a new thread named after the log tag, so each
 * call starts another request. isAborted reads the thread given to setWorkerThread and stays false
 * until one is set.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.util.LoggerExt;

/**
 * A request to one URL, made by makeRequest on a worker thread of its own.
 */
public abstract class SingleHostRequest {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mUri;
    private final String mLogTag;
    private volatile Thread mWorkerThread;

    public SingleHostRequest(String uri, String logTag) {
        mUri = uri;
        mLogTag = logTag;
    }

    protected abstract String makeRequest();

    /**
     * Returns at once; callers learn the outcome only through what makeRequest itself does.
     */
    public void execute() {
        new Thread(new Runnable() {
            public void run() {
                LOG.logDebug(mLogTag, "Request to {0} started.", mUri);
                makeRequest();
            }
        }, mLogTag + " request").start();
    }

    public String getUri() {
        return mUri;
    }

    /** True once the thread doing the request has been interrupted. */
    public boolean isAborted() {
        Thread worker = mWorkerThread;
        return worker != null && worker.isInterrupted();
    }

    protected void setWorkerThread(Thread thread) {
        mWorkerThread = thread;
    }
}

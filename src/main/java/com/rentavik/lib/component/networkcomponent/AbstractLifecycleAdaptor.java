/*
 * Subclasses implement invokeSuccessImpl and invokeFailImpl; success and fail are synchronized, so
 * the flag flips once even when outcomes arrive on different threads. The flag is never reset, so
 * one instance serves exactly one request.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Passes one outcome of an ad network's request on, in the order the network reports it: the
 * first of success and fail wins, and any later outcome is dropped and logged under the name.
 */
public abstract class AbstractLifecycleAdaptor<T> {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mName;

    private boolean mDelivered;

    protected AbstractLifecycleAdaptor(final String name) {
        mName = name;
    }

    public synchronized void success(final T target, final Object... args) {
        if (deliver("success")) {
            invokeSuccessImpl(target, args);
        }
    }

    public synchronized void fail(final T target, final Object... args) {
        if (deliver("fail")) {
            invokeFailImpl(target, args);
        }
    }

    /**
     * Check-and-set under the caller's lock: if fail comes first and success second, fail is
     * delivered and success is logged as dropped.
     */
    private boolean deliver(final String outcome) {
        if (mDelivered) {
            LOG.logWarning(mName, "Dropped {0}: an outcome was already delivered.", outcome);
            return false;
        }
        mDelivered = true;
        return true;
    }

    protected abstract void invokeSuccessImpl(T target, Object... args);

    protected abstract void invokeFailImpl(T target, Object... args);
}

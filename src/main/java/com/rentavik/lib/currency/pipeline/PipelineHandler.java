/*
 * Queues balance-reset runnables on the pipeline thread and keeps at most one reset pending or
 * running per equal AccountInfo. The static synchronized list is shared by every handler instance.
 * An account is added when its reset is posted and removed in ResetTask's finally block, so a
 * later request for that account is accepted again once the previous one ends, even if it threw.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Handler;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PipelineHandler extends Handler {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	
    private static final String TAG = "PipelineHandler";

    private static final List RUNNING_RESET_REQUESTS = Collections.synchronizedList(new ArrayList(5));


    public PipelineHandler() {
        super();
    }

    public void postResetBalance(AccountInfo accountInfo, Runnable runnable) {
        // The list's own lock, which its removal takes too, is common to every handler.
        synchronized (RUNNING_RESET_REQUESTS) {
            // contains compares with AccountInfo.equals, so a repeated request is logged and its
            // runnable is dropped.
            if (!RUNNING_RESET_REQUESTS.contains(accountInfo)) {
                RUNNING_RESET_REQUESTS.add(accountInfo);
                // Posting at the front lets the reset run before messages that were queued
                // earlier.
                postAtFrontOfQueue(new ResetTask(runnable, accountInfo, RUNNING_RESET_REQUESTS));
            } else {
            	LOG.logInfo(TAG, "Reset request for publisher id {0} and user id {1} is already running. " +
            			"Skipped reset balance request.", accountInfo.getPubId(), accountInfo.getUserId());
            }
        }
    }

    /** Runs the original reset and then removes its account from the running requests. */
    private static class ResetTask implements Runnable {

        private final Runnable mOriginalReset;
        private final AccountInfo mAccountInfo;
        private final Collection mCollector;


        ResetTask(final Runnable originalReset,
                final AccountInfo accountInfo, final Collection collector) {
            super();
            mOriginalReset = originalReset;
            mAccountInfo = accountInfo;
            mCollector = collector;
        }

        public void run() {
            try {
                mOriginalReset.run();
            } finally {
                mCollector.remove(mAccountInfo);
            }
        }
    }
}

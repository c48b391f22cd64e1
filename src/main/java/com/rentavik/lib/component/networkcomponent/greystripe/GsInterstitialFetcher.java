/*
 * Polls the Greystripe SDK on an AsyncTask worker thread until an interstitial reports ready, then
 * reports the outcome once to the lifecycle adaptor. fetchInterstitial starts the task, and
 * isFetched reads the volatile flag that is set just before success is reported.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import android.os.AsyncTask;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.GSSDK;

final class GsInterstitialFetcher extends AsyncTask<Void, Void, Void> {

	private static final int TOTAL_ATTEMPTS_TO_FETCH = 15;
	private static final int SLEEP_BETWEEN_ATTEMPTS = 1000;

	private final AbstractLifecycleAdaptor mListener;
	private final GSSDK mGssdk;
	private volatile boolean mFetched;

	GsInterstitialFetcher(final AbstractLifecycleAdaptor listener,
			final GSSDK gssdk) {
		mListener = listener;
		mGssdk = gssdk;
	}

	private static void sleep() {
		try {
			Thread.sleep(SLEEP_BETWEEN_ATTEMPTS);
		} catch (InterruptedException e) {
			// Kept, so the polling loop sees the cancellation.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected Void doInBackground(final Void... params) {
		final Thread thread = Thread.currentThread();
		boolean isReady = false;
		// There are at most 15 checks with a 1000 ms sleep after each miss, so an ad that never
		// becomes ready fails after about 15 seconds; an interrupt ends the loop early.
		for (int i = 0; i < TOTAL_ATTEMPTS_TO_FETCH && !thread.isInterrupted(); i++) {
			if (isReady = mGssdk.isAdReady()) break;
			sleep();
		}

		// When the thread was interrupted, neither success nor fail is sent.
		if (!thread.isInterrupted()) {
			if (isReady) {
				mFetched = true;
				mListener.success(null);
			} else {
				mListener.fail(null);
			}
		}

		return null;
	}

	void fetchInterstitial() {
		execute();
	}

	boolean isFetched() {
		return mFetched;
	}

}

/*
 * Tests the currency code: UpdateCurrencyCallback turning an account-info response into a balance
 * and listener events, and Pipeline admitting one balance reset per account at a time. The
 * callbacks are called directly on the test thread. The pipeline runs posted resets on its own
 * thread, so the test waits on latches and bounds every wait at 5 s.
 */
package com.rentavik.lib.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.rentavik.lib.currency.event.BalanceUpdateEvent;
import com.rentavik.lib.currency.pipeline.Pipeline;
import com.rentavik.lib.currency.request.AccountInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /** Records each outcome as "updated n<-p" or "failed n<-p". */
    private static class Listener implements ICurrencyListener {
        final List<String> mHeard = new ArrayList<String>();

        public void didUpdateBalance(BalanceUpdateEvent event) {
            mHeard.add("updated " + event.getBalance() + "<-" + event.getPreviousBalance());
        }

        public void didFailToUpdateBalance(BalanceUpdateEvent event) {
            mHeard.add("failed " + event.getBalance() + "<-" + event.getPreviousBalance());
        }
    }

    private static AccountInfoResponse response(String json) {
        return new Gson().fromJson(json, AccountInfoResponse.class);
    }

    @Test
    public void balanceUpdateUpdatesTheAccountAndTellsEachListener() {
        Listener first = new Listener();
        Listener second = new Listener();
        UserAccount account = new UserAccount(new AccountInfo("pub", "user"), 10);
        // Only the first account's balance is taken, 25 and not 99, and both listeners hear the
        // same event with previous balance 10.
        new UpdateCurrencyCallback(Arrays.asList(first, second), account)
                .onSuccessInBackground(response("{statusCode:'0', accounts:[{balance:25},{balance:99}]}"));
        assertEquals(25, account.getActualBalance());
        assertEquals(Arrays.asList("updated 25<-10"), first.mHeard);
        assertEquals(first.mHeard, second.mHeard);
    }

    @Test
    public void balanceUpdateFailsOrKeepsTheBalanceByTheResponse() {
        Listener listener = new Listener();
        UserAccount account = new UserAccount(new AccountInfo("pub", "user"), 10);
        UpdateCurrencyCallback callback = new UpdateCurrencyCallback(Arrays.asList(listener), account);
        // A non-zero statusCode, and a fail callback with or without a response, all report
        // failure and leave 10. statusCode 0 with an empty accounts list reports an update that
        // keeps 10.
        callback.onSuccessInBackground(response("{statusCode:'3', accounts:[{balance:25}]}"));
        callback.onFailInBackground(response("{statusCode:'0'}"));
        callback.onFailInBackground(null);
        callback.onSuccessInBackground(response("{statusCode:'0', accounts:[]}"));
        assertEquals(Arrays.asList("failed 10<-10", "failed 10<-10", "failed 10<-10", "updated 10<-10"), listener.mHeard);

        // With no listeners the callback leaves the account untouched, so even a successful
        // response carrying 25 keeps the balance at 10.
        new UpdateCurrencyCallback(new ArrayList<Object>(), account)
                .onSuccessInBackground(response("{statusCode:'0', accounts:[{balance:25}]}"));
        assertEquals(10, account.getActualBalance());
    }

    @Test
    public void secondResetForTheSameAccountIsDroppedWhileOneRunsAndReleasedAfter() throws Exception {
        // release holds the first reset of account a open, and done counts the two resets expected
        // to run.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(2);
        final List<String> runs = new ArrayList<String>();
        Pipeline pipeline = new Pipeline();
        pipeline.start();
        pipeline.getHandler().postResetBalance(new AccountInfo("pub", "a"), () -> {
            runs.add("a1");
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // ends the wait
            }
            done.countDown();
        });
        // This reset is posted while a1 still holds account a, so it is dropped rather than
        // queued, and runs ends with two entries; account b is not held up.
        pipeline.getHandler().postResetBalance(new AccountInfo("pub", "a"), () -> runs.add("a2"));
        pipeline.getHandler().postResetBalance(new AccountInfo("pub", "b"), () -> {
            runs.add("b");
            done.countDown();
        });
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, runs.size());
        assertTrue(runs.containsAll(Arrays.asList("a1", "b")));

        // A reset that throws ends its pipeline thread, yet releases its account.
        Pipeline failing = new Pipeline();
        failing.start();
        failing.getHandler().postResetBalance(new AccountInfo("pub", "a"), () -> {
            throw new IllegalStateException("reset failed");
        });
        // The exception ends the thread; the join is bounded so that the test cannot hang.
        failing.join(5000);
        final CountDownLatch again = new CountDownLatch(1);
        Pipeline next = new Pipeline();
        next.start();
        next.getHandler().postResetBalance(new AccountInfo("pub", "a"), again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }
}

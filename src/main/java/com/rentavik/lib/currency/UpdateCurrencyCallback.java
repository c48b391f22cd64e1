package com.rentavik.lib.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;
import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.util.Iterator;
import java.util.List;

/**
 * {@link DefaultRequestCallback} which updates and processes {@link UserAccount}
 * information.
 * After user info has been updated this callback creates new balance update event and posts
 * it to all registered listeners.
 * 
 */
public class UpdateCurrencyCallback extends DefaultRequestCallback<AccountInfoResponse> {

	private final List mCurrencyListeners;
	
	private final UserAccount mUserAccount;

	/**
	 * Creates new instance of this callback
	 * @param currencyListeners list of {@link ICurrencyListener} which should be notified about 
	 * balance update result
	 * @param userAccount user account which source balance data will be updated with.
	 */
	public UpdateCurrencyCallback(final List currencyListeners, final UserAccount userAccount) {
		mCurrencyListeners = currencyListeners;
		mUserAccount = userAccount;
	}
	
	/**
	 * Success needs a non-null response with status code "0" and a non-null accounts array;
	 * anything else gives a failed result whose old and new balances are both the current one.
	 */
	private UpdateResult createRequestResult(final AccountInfoResponse response) {
		UpdateResult updateResult = null;
		if (response != null && response.getStatusCode().equals("0")) {
			AccountInfoResponse.Account[] accounts = response.getAccounts();
			if (accounts != null) {
				// Read before the update so the event carries old and new balance.
				final int previousBalance = mUserAccount.getActualBalance();
				// An empty array still counts as success, with equal balances and nothing saved;
				// only the first account is used.
				if (accounts.length != 0)
				{
					mUserAccount.setTotalCurrencyAmount(accounts[0].getBalance());
		 			UserAccountStorage.getInstance().saveAccount(mUserAccount);
				}
				updateResult = succeeded(previousBalance);
			}
		}
		
		if (updateResult == null) {
			updateResult = failed();
		}
		return updateResult;
	}
	
	private UpdateResult failed() {
		UpdateResult updateResult = new UpdateResult();
		updateResult.mSucceeded = false;
		updateResult.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(), 
				mUserAccount.getActualBalance());
		return updateResult;
	}
	
	private void processResult(final AccountInfoResponse response) {
		// With no listeners the response is ignored, so the account is neither updated nor saved.
		if (!mCurrencyListeners.isEmpty()) {
			UpdateResult updateResult = createRequestResult(response);
			for (Iterator iterator = mCurrencyListeners.iterator(); iterator.hasNext();) {
				ICurrencyListener listener = (ICurrencyListener)iterator.next();
				if (updateResult.mSucceeded) {
					listener.didUpdateBalance(updateResult.mUpdateEvent);
				}
				else {
					listener.didFailToUpdateBalance(updateResult.mUpdateEvent);
				}
			}
		}
	}
	
	private UpdateResult succeeded(final int previousBalance) {
		UpdateResult result = new UpdateResult();
		result.mSucceeded = true;
		result.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(), previousBalance); 
		return result;
	}
	
	/**
	 * Both network outcomes take one path; the response content alone decides success or failure.
	 */
	@Override
	public void onFailInBackground(AccountInfoResponse response) {
		processResult(response);
	}
	
	@Override
	public void onSuccessInBackground(AccountInfoResponse response) {
		processResult(response);
	}
	
	private static class UpdateResult {
		boolean mSucceeded;
		BalanceUpdateEvent mUpdateEvent;
	}
}

/*
 * Subclasses override only the outcomes they care about; both receive the response typed T.
 */
package com.rentavik.lib.network.request;

/**
 * Callback of a request, called on the request's background thread. Both outcomes do nothing
 * unless overridden.
 */
public abstract class DefaultRequestCallback<T> {

    public void onSuccessInBackground(T response) {
    }

    public void onFailInBackground(T response) {
    }
}

/*
 * Gson fills the private fields by name, so statusCode and accounts must match the JSON keys; a
 * key left out leaves its field null, and a missing balance stays 0.
 */
package com.rentavik.lib.currency.request;

/**
 * The currency server's answer about accounts, read from JSON by Gson. Status "0" is success.
 */
public class AccountInfoResponse {

    private String statusCode;
    private Account[] accounts;

    public String getStatusCode() {
        return statusCode;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public static class Account {
        private int balance;

        public int getBalance() {
            return balance;
        }
    }
}

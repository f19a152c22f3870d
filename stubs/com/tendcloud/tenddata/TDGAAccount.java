/*
 * Stand-in for TalkingData's game analytics account, which no package registry serves. It sends
 * nothing anywhere: each call writes one android.util.Log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType {
        REGISTERED
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "setAccountType " + accountId + " " + type);
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, "setAccountName " + accountId + " " + name);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, "setGameServer " + accountId + " " + server);
    }
}

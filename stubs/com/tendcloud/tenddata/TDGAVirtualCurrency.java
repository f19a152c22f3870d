/*
 * Stand-in for TalkingData's game analytics charge reports, which no package registry serves. It
 * sends nothing anywhere: each call writes one android.util.Log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "onChargeRequest orderId=" + orderId + " iapId=" + iapId + " amount=" + currencyAmount
                + " " + currencyType + " virtualCurrency=" + virtualCurrencyAmount + " payment=" + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "onChargeSuccess orderId=" + orderId);
    }
}

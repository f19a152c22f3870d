/*
 * Sends game telemetry to TalkingData. init sets up SdkInfo and TalkingDataGA, and
 * onResume/onPause pass activity lifecycle calls through. loginLog and payLog each send one custom
 * event that combines the caller's data with device and SDK fields. The shorter overloads set
 * isChannel to true and take the app and channel ids from SdkInfo. payLog also opens a
 * virtual-currency charge and marks it successful from a delayed callback.
 */
package com.selvalin.junhaisdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selvalin.junhaisdk.SdkInfo;
import com.selvalin.junhaisdk.utils.Security;
import com.selvalin.junhaisdk.utils.TimeUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JHStatistics {

    private static final String TAG = "JUNHAI_STATISTICS";
    private static Context context;

    private static final String CHANNEL_URL = "http://oauth.sdkvendor.example/oauth/getChannel";
    private static final String INSTALL_FLAG = "install_flag";


    // 初始化Sdk
    public static void init(Context mContext) {
        // SdkInfo is initialised before TalkingDataGA.init because the statistics and channel ids
        // passed to TalkingDataGA are read from SdkInfo.
        context = mContext;
        SdkInfo.initSdk(context);
        TalkingDataGA.init(context, SdkInfo.getStatisticsId(), SdkInfo.getChannelId());
    }

    public static void onResume(Activity activity) {
        TalkingDataGA.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TalkingDataGA.onPause(activity);
    }

    public static void loginLog(String accountId, String extra) {
        loginLog(accountId, extra, true);
    }

    /**
     * extra should be a JSON object string: its server_id becomes the TalkingData game server, and
     * the whole string is also sent unchanged in the event.
     */
    public static void loginLog(String accountId, String extra, boolean isChannel) {
        Log.d(TAG, "enter function loginLog(...)");
        String server_id;
        try {
            JSONObject json = new JSONObject(extra);
            server_id = json.getString("server_id");
        } catch (JSONException e) {
            e.printStackTrace();
            // If extra is not valid JSON or has no server_id, the literal "unset" is used, so the
            // account still gets a server and the event is still sent.
            server_id = "unset";
            Log.e(TAG, "parameter 'extra'  throws JSONException: " + e.getMessage());
        }

        TDGAAccount tdgaAccount;
        // Both branches register accountId as the account; only a non-channel account is also
        // typed REGISTERED.
        if (isChannel) {
            tdgaAccount = TDGAAccount.setAccount(accountId);
        } else {
            tdgaAccount = TDGAAccount.setAccount(accountId);
            tdgaAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
        }


        tdgaAccount.setAccountName(accountId);
        tdgaAccount.setGameServer(server_id);

        Log.d(TAG, "begin LoginLog event");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", SdkInfo.getChannelId());
        params.put("user_id", accountId);
        // Joins channel and account with an underscore; channel "c1" and account "42" give
        // "c1_42". payLog builds the same value.
        params.put("jh_user_id", SdkInfo.getChannelId() + "_" + accountId);
        params.put("jh_app_id", SdkInfo.getJHAppId());
        params.put("time", TimeUtil.nowMinute());
        params.put("extra", extra);
        params.put("is_channel_account",isChannel);

        params.put("sdk_version", SdkInfo.VERSION);
        params.put("imei", SdkInfo.getIMEI());
        params.put("device_id", SdkInfo.getDeviceID());
        params.put("ip_addr", SdkInfo.getLocalIpAddress());
        params.put("android_sdk_level", SdkInfo.getAndroidSDKInt());
        params.put("android_version", SdkInfo.getAndroidVersion());
        TalkingDataGA.onEvent("LoginLog", params);

        Log.d(TAG, "finish LoginLog event");
        Log.d(TAG, "exit function loginLog(...)");
    }

    public static void payLog(String accountId, int amount, String goods, String productId, String extra) {

        payLog(accountId, amount, goods, productId, extra, true);
        Log.d(TAG, "pay log_end");
    }

    /**
     * Reads the app id and channel id from SdkInfo and passes them to the private overload, which
     * takes them as explicit arguments.
     */
    public static void payLog(String accountId, int amount, String goods, String productId, String extra, final boolean isChannel) {

        Log.d(TAG, "pay log_begin");
        String jhAppId = SdkInfo.getJHAppId();
        String channelId = SdkInfo.getChannelId();
        payLog(jhAppId, channelId, accountId, amount, goods, productId, extra, isChannel);


        Log.d(TAG, "pay log_end");
    }

    private static void payLog(String jhAppId, String channelId, String accountId, int amount, String goods, String productId, String extra, final boolean isChannel) {
        Log.d(TAG, "enter function payLog(...)");

        // Payment label and virtual-currency amount are fixed, so every charge is reported as the
        // same payment with zero currency.
        String payment = "Alipay";
        double virtualCurrencyAmount = 0;
        // SHA-256 of productId, "_" and the current time, hex-encoded to 64 chars and cut to the
        // first 63. If generateSHA returns its empty fallback, substring(0, 63) throws
        // StringIndexOutOfBoundsException.
        final String order_id = Security.bytesToHex(Security.generateSHA(productId + "_" + TimeUtil.now())).substring(0, 63);

        Log.d(TAG, "orderID: " + order_id);
        Log.d(TAG, "amount: " + amount);
        // amount is read as hundredths of a yuan, so 650 is reported as 6.5 CNY; the event map
        // keeps the raw integer.
        Log.d(TAG, "amount to CNY: " + amount / 100d);

        TDGAVirtualCurrency.onChargeRequest(order_id, goods, amount / 100d, "CNY", virtualCurrencyAmount, payment);

        Log.d(TAG, "begin PayLog event");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", channelId);
        params.put("user_id", accountId);
        params.put("jh_app_id", jhAppId);
        params.put("jh_user_id", channelId + "_" + accountId);
        params.put("amount", amount);
        params.put("product_name", goods);
        params.put("product_id",productId);
        params.put("time", TimeUtil.nowMinute());
        params.put("extra", extra);
        params.put("is_channel_account",isChannel);

        params.put("sdk_version", SdkInfo.VERSION);
        params.put("imei", SdkInfo.getIMEI());
        params.put("device_id", SdkInfo.getDeviceID());
        params.put("ip_addr", SdkInfo.getLocalIpAddress());
        params.put("android_sdk_level", SdkInfo.getAndroidSDKInt());
        params.put("android_version", SdkInfo.getAndroidVersion());

        TalkingDataGA.onEvent("PayLog", params);
        Log.d(TAG, "finish PayLog event");

        Log.d(TAG, "onChargeSuccess will run 10 seconds later");
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. After 5000 ms the same order_id closes the charge, which is why order_id
        // is final.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TDGAVirtualCurrency.onChargeSuccess(order_id);
            }
        }, 5000);

        Log.d(TAG, "exit function payLog(...)");
    }


}

/*
 * Stand-in for TalkingData's game analytics SDK, which no package registry serves. It sends
 * nothing anywhere: each call writes one android.util.Log line under the tag "TalkingData",
 * naming the call and the values it got, so a run shows what would be reported.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channelId=" + channelId);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getName());
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }
}

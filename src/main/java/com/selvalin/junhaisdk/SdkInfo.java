/*
 * Reads the SDK's settings from the host app's manifest meta-data and reports device and platform
 * details, all through static methods that share one stored Context. initSdk must run first,
 * because most getters dereference that context. The channel id is resolved once and cached in
 * channelId: first from a file on external storage, then from manifest meta-data under the current
 * key, then under an older key. A manifest hit is written back to that file so later lookups read
 * it from there. App and statistics ids come from meta-data, some of them trimmed of a
 * four-character prefix.
 */
package com.selvalin.junhaisdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.selvalin.junhaisdk.utils.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class SdkInfo{
    /**
     * Relative directory under external storage; the app id is appended as a subfolder, giving
     * junhai/statistics/<appId>/JUNHAI_CHANNEL_ID.DB.
     */
    private final static String CHANNEL_ID_DIR =  "junhai" + File.separator + "statistics";
    private final static String CHANNEL_ID_FILE_NAME =  "JUNHAI_CHANNEL_ID.DB";
    /**
     * Manifest meta-data keys, read through PackageManager.GET_META_DATA by the getters below.
     */
    private final static String XML_JH_APP_ID =  "JH_APPID";
    private final static String XML_JH_APP_KEY =  "JH_APPKEY";
    private final static String XML_JH_SIGN = "JH_SIGN";
    private final static String XML_JH_STATICSTICS_ID =  "JH_STATISTICS_ID";
    private final static String XML_JH_SIGNUP_SIGN =  "JH_SIGNUP_SIGN";
    /**
     * Current channel key, tried before XML_JH_CHANNEL_OLD_VERSION.
     */
    private final static String XML_JH_CHANNEL =  "JUNHAI Channel";
    private final static String XML_JH_CHANNEL_OLD_VERSION =  "Channel ID";
    private static final String TAG = "JUNHAI";
    /**
     * Placeholder channels are formed as UNSET_ followed by TimeUtil.unixTime().
     */
    public static final String CHANNEL_UNSET_DEFAULT_PREFIX =  "UNSET";
    /**
     * Process-wide cache filled by getChannelId; while it is null, the whole lookup chain runs
     * again on the next call.
     */
    private static String channelId = null;
    private static final String CHANNEL_URL =  "http://oauth.example/oauth/getChannel";

    public static final String VERSION = "V_1.2.11.19";

    public static final String DEVICE_ID = "device_id";
    public static final String IMEI = "imei";
    public static final String IP_ADDRESS = "ip_addr";
    public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
    public static final String ANDROID_VERSION = "android_version";
    public static final String JH_APP_ID = "jh_app_id";
    public static final String JH_STATICSTICS_ID = "jh_statistics_id";
    protected static final String TIME = "time";
    public static final String SDK_VERSION = "sdk_version";
    public static final String JH_CHANNEL = "jh_channel";
    public static final String JH_SIGN = "jh_sign";

    /**
     * Assigned only in initSdk. Until then most lookups throw NullPointerException, while
     * getJHAppId and the old-version id getters log and return null instead.
     */
    private static Context context = null;
    @SuppressLint("NewApi")
	public static int getAndroidSDKInt() {
    	return Build.VERSION.SDK_INT;
    }
    public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
    }
    public static String getChannelFromXML() {
        String channelName;
        // Any failure falls back to the older key, including a NullPointerException when the
        // meta-data or the key is absent, so the result is null only if both lookups fail.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = ai.metaData.get(XML_JH_CHANNEL).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
            channelName = getChannelFromXMLOldVersion();
        } catch (Exception e) {
            channelName = getChannelFromXMLOldVersion();
        }
        return channelName;
    }

    /**
     * Lookup under the older key. Returns null when the package, the meta-data or the key is
     * missing, so that getChannelId falls back to its placeholder.
     */
    private static String getChannelFromXMLOldVersion() {
        String channelName = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = ai.metaData.get(XML_JH_CHANNEL_OLD_VERSION).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "getChannelFromXML, NameNotFoundException. " + e.getMessage());
        } catch (Exception e) {
            // no channel under either key: channelName stays null
        }
        return channelName;
    }

    public static String getChannelId() {
        // Resolution order is cache, then the stored file, then the manifest.
        if (channelId != null){
            return channelId;
        }
        String tmp = getChannelIdFromFile();
        if (tmp != null) {
            channelId = tmp;
            return channelId;
        }
        tmp = getChannelFromXML();
        if (tmp != null) {
            channelId = tmp;
            // run() is called directly, so the file write happens synchronously on the calling
            // thread before the id is returned.
            new Runnable() {
                @Override
                public void run() {
                    storeChannel2File(CHANNEL_ID_FILE_NAME, channelId);
                }
            }.run();
        } else {
            channelId = null;
            // the placeholder channel is not cached
            return CHANNEL_UNSET_DEFAULT_PREFIX + "_" + TimeUtil.unixTime();
        }
        return channelId;
    }

    public static String getChannelIdFromFile() {
        BufferedReader channelFileBufferedReader;
        String result = null;


        if (!isExternalStorageReadable()) {
            Log.e(TAG, "isExternalStorageReadable is not readable");
        } else {
            try {
                // This path depends on getJHAppId and must match the one storeChannel2File writes;
                // when the app id key is absent, String.valueOf makes the folder name the text
                // "null".
                File file = new File(Environment.getExternalStorageDirectory(), CHANNEL_ID_DIR + File.separator + getJHAppId() + File.separator + CHANNEL_ID_FILE_NAME);
                FileInputStream channelFileInputStream = new FileInputStream(file);
                channelFileBufferedReader = new BufferedReader(new InputStreamReader(channelFileInputStream));
                // Only the first line is read; storeChannel2File writes the channel followed by a
                // newline, so readLine returns the channel without the terminator.
                result = channelFileBufferedReader.readLine();
                channelFileBufferedReader.close();
                channelFileInputStream.close();
                Log.d(TAG, "channelIdFromFile: " + result);
            } catch (IOException e) {
                Log.e(TAG, "getChannelIdFromFile, " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "getChannelIdFromFile, " + e.getMessage());
            }
        }
        return result;
    }

    public static Context getCommonContext() {
		return context;
    }
    @SuppressLint("NewApi")
	public static Object getDeviceID() {
    	// Builds a repeatable identifier from the telephony device id, SIM serial and Android ID
    	// instead of returning any one of them.
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null id or serial into the text "null", so hashCode is
		// never called on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android ID hash; the low 64 come from the device id hash
		// shifted into the upper half, ORed with the SIM serial hash. The same inputs always give
		// the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
    }

    public static String getIMEI() {
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	return manager.getDeviceId();
    }

    public static String getJHAppId() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		String value = null;
		try {
			// When initSdk has not run, this logs and returns null instead of throwing.
			if (context == null) {
                Log.e(TAG, "context is null");
            } else {
                packageManager = context.getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf makes a missing key come back as the text "null" rather than
                // null.
                value = String.valueOf(applicationInfo.metaData.get(XML_JH_APP_ID));
            }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
    }
    @SuppressLint("NewApi")
    public static String getJHAppIdOldVersion() {
		PackageManager pm = null;
		ApplicationInfo ai = null;
		String value = null;
		try {
			if (context == null) {
                Log.e(TAG, "context is null");
            } else {
                pm = context.getPackageManager();
                ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                value = String.valueOf(ai.metaData.get(XML_JH_APP_ID));
                // value cannot be null here because String.valueOf never returns null; only the
                // length check below changes it.
                if (value != null){
                    // Only a length of exactly 36 triggers the trim, leaving 32 characters; any
                    // other length passes through unchanged.
                    switch (value.length()) {
                        case 36:
                            // old-style ids carry a 4-character prefix
                            value = value.substring(4);
                            break;
                        default:
                            break;
                    }
                }
            }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
    }
    public static String getJHAppKey() {
    	PackageManager pm = null;
    	ApplicationInfo ai = null;
    	String value = null;
    	try {
	    	pm = context.getPackageManager();
	    	ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	// Bundle.getString returns null when the key is missing or holds a non-string value.
	    	value = ai.metaData.getString(XML_JH_APP_KEY);
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return value;
    }

    /**
     * Returns the cached channelId that getChannelId fills. Without the channel key in the manifest
     * it returns an UNSET_ placeholder instead, and a failed package lookup caches that placeholder.
     */
    public static String getJHChannel() {
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData.get(XML_JH_CHANNEL) == null){
                return CHANNEL_UNSET_DEFAULT_PREFIX + "_" + TimeUtil.unixTime();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            channelId = CHANNEL_UNSET_DEFAULT_PREFIX + "_" + TimeUtil.unixTime();
        }
        return channelId;
    }

    public static String getJHSign() {
    	PackageManager pm = null;
    	ApplicationInfo ai = null;
    	String value = null;
    	try {
    		pm = context.getPackageManager();
    		ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// JH_SIGN must be present: only NameNotFoundException is caught, so a missing key
    		// surfaces from toString as a NullPointerException in the caller.
    		value = ai.metaData.get(XML_JH_SIGN).toString();
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return value;
    }
    public static String getJHSignUpSign() {
    	PackageManager pm = null;
    	ApplicationInfo ai = null;
    	String value = null;
    	try {
    		pm = context.getPackageManager();
    		ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// Same rule as getJHSign, for the JH_SIGNUP_SIGN key.
    		value = ai.metaData.get(XML_JH_SIGNUP_SIGN).toString();
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return value;
    }
    public static String getLocalIpAddress(){
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6; returns null when none exists or enumeration fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public static int getRotation(){
    	// Uses the context stored by initSdk.
    	WindowManager wm = (WindowManager)SdkInfo.getCommonContext().getSystemService(Context.WINDOW_SERVICE);
    	// Returns one of the Surface.ROTATION_* constants, 0 through 3 for 0, 90, 180 and 270
    	// degrees.
    	return wm.getDefaultDisplay().getRotation();
    	
    }
    @SuppressLint("NewApi") 
    public static String getStatisticsId() {
    	PackageManager pm = null;
    	ApplicationInfo ai = null;
    	String value = null;
    	try {
    		pm = context.getPackageManager();
    		ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		value = ai.metaData.getString(XML_JH_STATICSTICS_ID);
            // A missing, non-string or empty value falls back to deriving the id from the app id.
            if (value == null || value.isEmpty()){
                value = getStatisticsIdOldVersion();
            } else {
                // Any length other than 32 drops the first four characters, so a 36-character id
                // becomes 32.
                if (value.length() != 32){
                    value = value.substring(4);
                }
            }
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    		Log.e(TAG, "NameNotFoundException. " + e.getMessage());
            Log.e(TAG, "AndroidManifest.xml中找不到 SDK version 1.2.xx 所需标签 " + XML_JH_STATICSTICS_ID);
            value = getStatisticsIdOldVersion();
    	}
    	return value;
    }

    private static String getStatisticsIdOldVersion() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        String value = null;
        try {
            if (context == null) Log.e(TAG, "context is null");
            else {
                pm = context.getPackageManager();
                ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The statistics id here is the app id minus its first four characters; a value
                // shorter than four throws, is logged, and yields null.
                value = String.valueOf(ai.metaData.get(XML_JH_APP_ID)).substring(4);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "NameNotFoundException, " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }

    public static String getUserId() {
    	return "";
    }

    public static void initSdk(Context ctx) {
        Log.d(TAG, "init junhai sdk");
        // A null context ends the process with exit code 0, so context is never null once this
        // method returns.
        if (ctx == null){
            Log.e(TAG, "context is null");
            System.exit(0);
        }
        context = ctx;
        Log.d(TAG, "version: " + VERSION);
        // This log call also does work: getChannelId resolves and caches the channel, and may
        // write it to external storage.
        Log.d(TAG, "jh_app_id: " + getJHAppId());
        Log.d(TAG, XML_JH_CHANNEL + ": " + getChannelId());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable, but only fully mounted media counts as writable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isOldVersionAppId(String id) {
        // True for ids of exactly 32 or 36 characters.
        switch (id.length()){
            case 32:
            case 36:
                return true;
            default:
                return false;
        }
    }

    @SuppressLint("NewApi")
    public static boolean storeChannel2File(String fileName, String channel) {
        boolean result = false;
            Log.d(TAG, "storeChannel2File");
        try {
            // Creates the same per-app-id directory that getChannelIdFromFile reads. mkdirs
            // returns false when the directory already exists, and its result is not checked, so a
            // real failure shows up as FileNotFoundException on open.
            File channelFilePath = new File(Environment.getExternalStorageDirectory(), CHANNEL_ID_DIR + File.separator + getJHAppId());
            channelFilePath.mkdirs();
            File channelFile = new File(channelFilePath, fileName);
            Log.d(TAG, "channelFile getAbsolutePath: " + channelFile.getAbsolutePath());
            Log.d(TAG, "channelFile getPath: " + channelFile.getPath());

            // Overwrites any existing file; the trailing newline ends the single line that
            // getChannelIdFromFile reads back.
            OutputStream out = new FileOutputStream(channelFile);
            out.write(channel.getBytes());
            out.write( "\n".getBytes());
            out.close();
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "storeChannel2File, " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "external Error writing " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // True only when the write and close both succeeded; each failure is logged and leaves it
        // false.
        return result;
    }

}

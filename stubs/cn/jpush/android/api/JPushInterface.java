// Stand-in for the push SDK's entry point: intent action and extra names, and the push state
// kept in memory. There is no push connection.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID =
            "cn.jpush.android.api.JPushInterface.ACTION_REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED =
            "cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED =
            "cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED";
    /** The JSON extras of a notification, as a string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.JPushInterface.EXTRA_EXTRA";

    private static boolean debugMode;
    private static boolean pushStopped;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static synchronized void resumePush(Context context) {
        pushStopped = false;
    }

    public static synchronized void stopPush(Context context) {
        pushStopped = true;
    }

    /** Activity lifecycle hook; nothing to record. */
    public static void onResume(Context context) {
    }

    /** Activity lifecycle hook; nothing to record. */
    public static void onPause(Context context) {
    }
}

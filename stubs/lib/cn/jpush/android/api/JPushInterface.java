/*
 * Stand-in for JPush's Android client (not served here). No push service runs on this machine, so
 * no notification ever arrives; the client only keeps its stopped/resumed state and accepts an
 * alias. Pushes reach the app as the broadcasts the real client sends
 * (cn.jpush.android.intent.NOTIFICATION_RECEIVED / NOTIFICATION_OPENED).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static boolean stopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /**
     * Answers at once, on the caller's thread, always with code 0. The real client answers later,
     * once its server replies, and can report error codes.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}

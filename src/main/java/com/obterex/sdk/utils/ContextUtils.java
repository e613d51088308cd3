/*
 * Holds the SDK's process-wide state in static fields: the current activity, game ID and key,
 * current user, foreground flag, phantom fpid, and the session ID with its timestamps. initialize
 * must run first, because it creates the UserInfo that startSession and onUserInfoUpdate write
 * into. startSession sets the user's uid and builds a session ID; endSession clears that ID
 * together with the external IP.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;

import java.util.Map;

public class ContextUtils {

    private static final String LOG_TAG = ContextUtils.class.getSimpleName();

    private static Activity currentActivity;

    private static String externalIp;

    private static UserInfo currentUser;

    private static String gameId;

    private static String gameKey;

    private static boolean isAppInForeground;

    private static String phantomFpid;

    private static String sessionId;

    private static long sessionStartTs;

    private static long sessionEndTs;

    /**
     * Key for the most recent user level saved by onUserInfoUpdate; the server ID and VIP level
     * keys below are used the same way.
     */
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";

    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";

    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";

    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";

    public static void clearSessionId() {
        Log.i(LOG_TAG, "Session ID cleared");
        sessionId = null;
    }

    public static void createSessionId() {
        // Without a uid no ID is built, and any previous session ID stays as it was.
        if (currentUser == null || currentUser.getUid() == null) {
            return;
        }
        Log.i(LOG_TAG, "Session id created");
        // Left-pads with zeros to fixed widths, 6 for the game ID and 12 for the uid, and appends
        // the start time in milliseconds after an "a". Game "42", uid "1001" and start 1234 give
        // "a0000420000000010011234". Longer values are not cut, and any spaces inside the values
        // also become zeros.
        String paddedGameId = String.format("%6s", gameId).replace(' ', '0');
        String paddedUid = String.format("%12s", currentUser.getUid()).replace(' ', '0');
        sessionStartTs = System.currentTimeMillis();
        String startTimestamp = String.format("%d", sessionStartTs);
        sessionId = String.format("a%s%s%s", paddedGameId, paddedUid, startTimestamp);
    }

    public static void endSession() {
        Log.i(LOG_TAG, "Session ended");
        externalIp = null;
        clearSessionId();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    @Deprecated
    public static String getExternalIp() {
        return externalIp;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static boolean getIsAppInForeground() {
        return isAppInForeground;
    }

    public static String getPhantomFpid() {
        return phantomFpid;
    }

    public static long getSessionEndTs() {
        return sessionEndTs;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static long getSessionLength() {
        // Also records the current time as the session end, so getSessionEndTs reflects the last
        // call here. Before any session the start time is 0, so the result is the current epoch
        // time in milliseconds.
        sessionEndTs = System.currentTimeMillis();
        return sessionEndTs - sessionStartTs;
    }

    public static long getSessionStartTs() {
        return sessionStartTs;
    }

    public static void initialize(Activity activity, String gameId, String gameKey) {
        currentActivity = activity;
        // Replaces any existing user with an empty one, so user fields set before a second
        // initialize are lost.
        currentUser = new UserInfo();
        ContextUtils.gameId = gameId;
        ContextUtils.gameKey = gameKey;
    }

    public static void onUserInfoUpdate(Map<String, String> userInfo) {
        String serverId = userInfo.get("serverId");
        String userId = userInfo.get("userId");
        String userName = userInfo.get("userName");
        String userLevel = userInfo.get("userLevel");
        String userVipLevel = userInfo.get("userVipLevel");
        boolean isPayUser = false;
        // Only the exact string "true" marks a paying user; a missing key or any other value
        // counts as not paying.
        if (userInfo.containsKey("isPaidUser") && userInfo.get("isPaidUser").equals("true")) {
            isPayUser = true;
        }
        // Null entries are skipped, so a stored value survives updates that leave that field out;
        // the user ID and name are not stored here. Every value, null or not, is still passed on
        // to the user object.
        if (serverId != null)
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, serverId);
        if (userLevel != null)
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, userLevel);
        if (userVipLevel != null)
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, userVipLevel);
        currentUser.update(serverId, userId, userName, userLevel, userVipLevel, isPayUser);
        Log.i(LOG_TAG, "User information updated");
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    @Deprecated
    public static void setExternalIp(String ip) {
        externalIp = ip;
    }

    public static void setIsAppInForeground(boolean isAppFront) {
        isAppInForeground = isAppFront;
    }

    public static void setPhantomFpid(String fpid) {
        phantomFpid = fpid;
    }

    public static void startSession(String uid) {
        Log.i(LOG_TAG, "Session started");
        // Needs initialize to have run, since it writes into currentUser.
        currentUser.setUid(uid);
        createSessionId();
    }

}

// Stand-in for the Unity engine's UnityPlayer: the engine is not part of this project. It writes
// each message that the SDK sends to a Unity GameObject to the log, where a run reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}

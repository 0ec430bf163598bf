package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not part of this build): a message to the game is
 * logged under the tag "UnityPlayer" as object, method and message.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}

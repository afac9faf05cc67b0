// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: each message that would reach
// a game object is logged and kept, in order, for whoever plays Unity's part.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " / " + method + " / " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}

/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is the host program, not rebuilt):
 * the current activity and UnitySendMessage, which prints the message on one line instead of
 * handing it to a GameObject.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}

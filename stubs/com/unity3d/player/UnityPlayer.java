package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine, the host that loads these plug-ins: it holds the activity that
 * Unity runs in and writes each message that a plug-in sends to the game to android.util.Log
 * under the tag "UnityPlayer", as "object.method(message)".
 */
public class UnityPlayer
{
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        // Only logged; Unity delivers it to that object's method.
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}

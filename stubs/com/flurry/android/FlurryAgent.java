package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, a service that cannot be reached here: each call that
 * FlurryPlugin makes is written to android.util.Log under the tag "FlurryAgent", with its
 * parameters.
 */
public final class FlurryAgent
{
    public static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventId)
    {
        Log.i(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, boolean timed)
    {
        Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed)
    {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
    }

    public static void endTimedEvent(String eventId)
    {
        Log.i(TAG, "endTimedEvent " + eventId);
    }

    public static void onError(String errorId, String message, String errorClass)
    {
        Log.i(TAG, "onError " + errorId + " " + message + " " + errorClass);
    }

    public static void onPageView()
    {
        Log.i(TAG, "onPageView");
    }
}

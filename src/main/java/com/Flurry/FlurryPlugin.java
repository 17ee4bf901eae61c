/*
 * Routes Unity analytics calls to FlurryAgent, with sessions tied to the current Unity activity's
 * application context. Event parameters arrive as a flat array of alternating keys and values.
 * Even-length arrays are turned into a map by CreateParamHashMap. A null or odd-length array logs
 * the event without parameters.
 */
package com.Flurry;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class FlurryPlugin
{
    private static String TAG = "FlurryPugin";
    /**
     * Caps how many key/value pairs one event keeps; extra pairs are dropped silently.
     */
    private static int MAX_EVENT_PARAMS = 10;

    //Starts the Flurry session
    public static void flurryOnStartSession(String api_key)
    {
        FlurryAgent.onStartSession(UnityPlayer.currentActivity.getApplicationContext(), api_key);
    }

    //Closes the Flurry session
    public static void flurryOnEndSession()
    {
        FlurryAgent.onEndSession(UnityPlayer.currentActivity.getApplicationContext());
    }


    //With Parameters
    public static void flurryLogEvent(String eventID, String[] parameters)
    {
        if (parameters == null)
        {
            FlurryAgent.logEvent(eventID);
        }

        else if (parameters.length % 2 != 0)
        {
            android.util.Log.e(TAG, "Improper number of parameters!");
            // An odd count still records the event, just without any of its parameters.
            FlurryAgent.logEvent(eventID);
        }

        else
        {
            HashMap<String, String> paramVals = CreateParamHashMap(parameters);
            FlurryAgent.logEvent(eventID, paramVals);
        }
    }

    public static void flurryStartTimedEvent(String eventID, String[] parameters)
    {
        if (parameters == null)
        {
            // The true flag makes the event timed, and flurryEndTimedEvent closes it with the same
            // event ID.
            FlurryAgent.logEvent(eventID, true);
        }

        else if (parameters.length % 2 != 0)
        {
            android.util.Log.e(TAG, "Improper number of parameters!");
            FlurryAgent.logEvent(eventID, true);
        }

        else
        {
            HashMap<String, String> paramVals = CreateParamHashMap(parameters);
            FlurryAgent.logEvent(eventID, paramVals, true);
        }
    }

    public static void flurryEndTimedEvent(String eventID)
    {
        FlurryAgent.endTimedEvent(eventID);
    }

    //Log an error
    public static void flurryLogError(String errorID, String errorMessage)
    {
        FlurryAgent.onError(errorID, errorMessage, "");
    }

    //Logs a page view
    public static void OnPageView()
    {
        FlurryAgent.onPageView();
    }

    //Convert String array to HashMap
    private static HashMap<String, String> CreateParamHashMap(String[] parameters)
    {
        HashMap<String, String> paramVals = new HashMap<String, String>();

        int i = 0;
        // Pairs are counted by halving, e.g. 24 entries give 12 pairs, and the loop stops at 10,
        // keeping entries 0 to 19.
        int paramsCount = parameters.length / 2;
        while (i < paramsCount && i < MAX_EVENT_PARAMS)
        {
            // Entry 2i is the key and 2i+1 its value; a repeated key keeps the later value.
            paramVals.put(parameters[i * 2], parameters[(i * 2) + 1]);
            i++;
        }

        return paramVals;
    }
}

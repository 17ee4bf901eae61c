package com;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays the Unity player's part for the tests: its activity, and what the plug-ins send it. */
public final class UnityHost
{
    public static Activity Start()
    {
        // setup() takes the activity through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** The messages sent to Unity so far, as "object.method(message)", after the UI thread ran. */
    public static List<String> Sent()
    {
        // Messages posted to the UI thread are logged only once the main looper runs them.
        shadowOf(Looper.getMainLooper()).idle();
        return Logged(UnityPlayer.TAG);
    }

    /** What was written to android.util.Log under tag so far. */
    public static List<String> Logged(String tag)
    {
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            logged.add(item.msg);
        }
        return logged;
    }

    /** Runs the UI thread until done holds, for at most 20 seconds. */
    public static void Await(BooleanSupplier done) throws InterruptedException
    {
        // This times out without throwing, and the caller's assertions then fail on what did
        // arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs whatever the final check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

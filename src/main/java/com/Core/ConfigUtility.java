/*
 * Reads typed values from the app's manifest meta-data, found through the current Unity activity.
 * Each getter fetches the bundle from GetBundle and reads one key. If the bundle cannot be had,
 * the read throws NullPointerException, which is logged, and the getter returns its fallback
 * value.
 */
package com.Core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class ConfigUtility
{
//String from config file
public static String GetStringForKey(String key)
{
        // Bundle.getString gives null for a missing key, so this empty string only comes back when
        // the bundle itself is null.
        String retValue = "";
        try
        {
        Bundle bundle = GetBundle();
        retValue = bundle.getString(key);
        }

        catch(NullPointerException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + e.getMessage());
        }

        return retValue;
        }

//Int from config file
public static int GetIntForKey(String key)
{
        // MAX_VALUE marks a failed bundle load; a key that is merely absent makes getInt return 0
        // instead.
        int retValue = Integer.MAX_VALUE;
        try
        {
        Bundle bundle = GetBundle();
        retValue = bundle.getInt(key);
        }

        catch(NullPointerException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + e.getMessage());
        }

        return retValue;
        }

//Float from config file
public static float GetFloatForKey(String key)
{
        // As with ints, Float.MAX_VALUE signals no bundle, while a missing key yields 0.0f from
        // getFloat.
        float retValue = Float.MAX_VALUE;
        try
        {
        Bundle bundle = GetBundle();
        retValue = bundle.getFloat(key);
        }

        catch(NullPointerException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + e.getMessage());
        }

        return retValue;
        }

//Bool from config file
public static boolean GetBoolForKey(String key)
{
        // False here cannot be told apart from a stored false or a missing key.
        boolean retValue = false;
        try
        {
        Bundle bundle = GetBundle();
        retValue = bundle.getBoolean(key);
        }

        catch(NullPointerException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data for key: " + key + ", NullPointer: " + e.getMessage());
        }

        return retValue;
        }

/**
 * Returns null on lookup failure or when currentActivity or the metaData are null; callers rely on
 * the resulting NullPointerException to fall back.
 */
private static Bundle GetBundle()
{
        Bundle retValue = null;
        try
        {
        Activity activity = UnityPlayer.currentActivity;
        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        retValue = ai.metaData;
        }

        catch(PackageManager.NameNotFoundException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        catch(NullPointerException e)
        {
        android.util.Log.e("CORE - Config for key", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return retValue;
        }
        }

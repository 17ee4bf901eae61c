/*
 * State lives in the one shared instance, and onCreate stores the delegate that every cache and
 * show call consults, so those calls throw until onCreate has run.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, an ad network that cannot be reached here. It serves a blank
 * ad: a cached interstitial (or more-apps page) is held until it is shown, and every step is put
 * to the delegate as the SDK would. Calls are written to android.util.Log under "Chartboost".
 */
public class Chartboost
{
    public static final String TAG = "Chartboost";
    public static final String DEFAULT_LOCATION = "Default";

    private static Chartboost m_Shared;

    private ChartboostDelegate m_Delegate;
    private final Set<String> m_CachedInterstitials = new HashSet<String>();
    private boolean m_HasCachedMoreApps = false;

    public static Chartboost sharedChartboost()
    {
        if (m_Shared == null)
        {
            m_Shared = new Chartboost();
        }
        return m_Shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
    {
        m_Delegate = delegate;
        Log.i(TAG, "onCreate " + appId + " " + appSignature);
    }

    public void setImpressionsUseActivities(boolean impressionsUseActivities)
    {
        Log.i(TAG, "setImpressionsUseActivities " + impressionsUseActivities);
    }

    public void startSession()
    {
        Log.i(TAG, "startSession");
    }

    public void onStart(Activity activity)
    {
        Log.i(TAG, "onStart");
    }

    public void onDestroy(Activity activity)
    {
        Log.i(TAG, "onDestroy");
    }

    public void cacheInterstitial()
    {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location)
    {
        // Caches at once and calls didCacheInterstitial before returning, while the real SDK
        // fetches the ad over the network and reports later.
        if (m_Delegate.shouldRequestInterstitial(location))
        {
            m_CachedInterstitials.add(location);
            m_Delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial()
    {
        return hasCachedInterstitial(DEFAULT_LOCATION);
    }

    public boolean hasCachedInterstitial(String location)
    {
        return m_CachedInterstitials.contains(location);
    }

    public void showInterstitial()
    {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location)
    {
        if (m_Delegate.shouldDisplayInterstitial(location))
        {
            if (m_CachedInterstitials.remove(location))
            {
                m_Delegate.didShowInterstitial(location);
            }
            else
            {
                m_Delegate.didFailToLoadInterstitial(location);
            }
        }
    }

    public void cacheMoreApps()
    {
        if (m_Delegate.shouldRequestMoreApps())
        {
            m_HasCachedMoreApps = true;
            m_Delegate.didCacheMoreApps();
        }
    }

    public void showMoreApps()
    {
        if (m_Delegate.shouldDisplayMoreApps())
        {
            if (m_HasCachedMoreApps)
            {
                m_HasCachedMoreApps = false;
                m_Delegate.didShowMoreApps();
            }
            else
            {
                m_Delegate.didFailToLoadMoreApps();
            }
        }
    }
}

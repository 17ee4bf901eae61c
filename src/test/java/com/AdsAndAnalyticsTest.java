/*
 * Drives the ads and analytics plug-ins through their entry points and checks two things: the
 * lines logged under the Chartboost and FlurryAgent tags, read with UnityHost.Logged, and the
 * messages sent to Unity, read with UnityHost.Sent. Each test starts the host first, and
 * Chartboost's static m_Shared is set back to null so no instance carries over from an earlier
 * test.
 */
package com;

import com.Chartboost.ChartboostPlugin;
import com.Flurry.FlurryPlugin;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest
{
    private ChartboostPlugin m_Ads = ChartboostPlugin.instance();

    @Before
    public void start()
    {
        UnityHost.Start();
        ReflectionHelpers.setStaticField(Chartboost.class, "m_Shared", null);
    }

    @Test
    public void initReadsTheKeysThatFitAndStartsTheSession()
    {
        // The expected list shows how the two flags pick the keys: the first chooses between the
        // regular and the dev keys, the second between the plain and the amazon ones.
        m_Ads.init(true, false);
        m_Ads.init(false, false);
        m_Ads.init(true, true);
        m_Ads.init(false, true);
        m_Ads.onStart();
        UnityHost.Sent();
        assertTrue(m_Ads.shouldRequestInterstitialsInFirstSession());
        List<String> logged = UnityHost.Logged(Chartboost.TAG);
        // Cleared before cleanup, so the next Logged call sees only what cleanup writes.
        ShadowLog.clear();
        // Impression settings and session starts are dropped, so the comparison covers only the
        // create and start calls.
        logged.removeIf(line -> line.startsWith("setImpressions") || line.equals("startSession"));
        assertEquals(Arrays.asList("onCreate placeholder-app-id placeholder-app-signature",
                "onCreate placeholder-dev-app-id placeholder-dev-app-signature",
                "onCreate placeholder-amazon-app-id placeholder-amazon-app-signature",
                "onCreate placeholder-amazon-dev-app-id placeholder-amazon-dev-app-signature", "onStart"), logged);
        ChartboostPlugin.cleanup();
        assertEquals(Arrays.asList("onDestroy"), UnityHost.Logged(Chartboost.TAG));
    }

    @Test
    public void adsAreCachedShownAndReported()
    {
        m_Ads.init(true, false);
        m_Ads.cacheInterstitial();
        // With nothing cached at Level, this is expected to send DidFailToLoadInterstitial(Level).
        m_Ads.showInterstitialAtLocation("Level");
        UnityHost.Sent();
        assertTrue(m_Ads.hasCachedInterstitial());
        m_Ads.showInterstitial();
        // While interstitials are disabled, caching and showing at Level send nothing, so the
        // final list has no message for them.
        m_Ads.disableInterstitials();
        m_Ads.cacheInterstitialAtLocation("Level");
        m_Ads.showInterstitialAtLocation("Level");
        UnityHost.Sent();
        assertFalse(m_Ads.hasCachedInterstitialAtLocation("Level"));
        m_Ads.enableInterstitials();
        m_Ads.cacheMoreApps();
        m_Ads.showMoreApps();
        UnityHost.Sent();
        // The expected list has DidCacheInterstitial(Level) just before
        // DidDismissInterstitial(Level), and the cache check turns true, so a dismiss caches that
        // location again.
        m_Ads.didDismissInterstitial("Level");
        assertTrue(m_Ads.hasCachedInterstitialAtLocation("Level"));
        m_Ads.didCloseInterstitial("Level");
        m_Ads.didClickInterstitial("Level");
        // Until this call, messages go to the ChartboostHandler object named in the manifest; the
        // four MoreApps callbacks after it go to Ads.
        m_Ads.setCallbackHandlerName("Ads");
        m_Ads.didDismissMoreApps();
        m_Ads.didCloseMoreApps();
        m_Ads.didClickMoreApps();
        m_Ads.didFailToLoadMoreApps();
        assertEquals(Arrays.asList("ChartboostHandler.DidCacheInterstitial(Default)", "ChartboostHandler.DidFailToLoadInterstitial(Level)",
                "ChartboostHandler.DidShowInterstitial(Default)", "ChartboostHandler.DidCacheMoreApps()", "ChartboostHandler.DidShowMoreApps()",
                "ChartboostHandler.DidCacheInterstitial(Level)", "ChartboostHandler.DidDismissInterstitial(Level)",
                "ChartboostHandler.DidCloseInterstitial(Level)", "ChartboostHandler.DidClickInterstitial(Level)", "Ads.DidDismissMoreApps()",
                "Ads.DidCloseMoreApps()", "Ads.DidClickMoreApps()", "Ads.DidFailToLoadMoreApps()"), UnityHost.Sent());
    }

    @Test
    public void analyticsCallsReachFlurry()
    {
        // Twelve key-value pairs: entry i is k(i/2) for even i and k(i/2)v for odd i, so entries 4
        // and 5 are k2 and k2v.
        String[] twelvePairs = new String[24];
        for (int i = 0; i < twelvePairs.length; i++)
        {
            twelvePairs[i] = "k" + (i / 2) + (i % 2 == 0 ? "" : "v");
        }
        FlurryPlugin.flurryOnStartSession("KEY");
        FlurryPlugin.flurryLogEvent("Won", null);
        FlurryPlugin.flurryLogEvent("Won", new String[] { "level", "3" });
        // An odd-length parameter array is expected to log the event with no parameters at all.
        FlurryPlugin.flurryLogEvent("Won", new String[] { "level" });
        FlurryPlugin.flurryStartTimedEvent("Play", null);
        FlurryPlugin.flurryStartTimedEvent("Play", new String[] { "mode", "hard" });
        FlurryPlugin.flurryStartTimedEvent("Play", new String[] { "mode" });
        FlurryPlugin.flurryEndTimedEvent("Play");
        FlurryPlugin.flurryLogError("E1", "boom");
        FlurryPlugin.OnPageView();
        FlurryPlugin.flurryOnEndSession();
        FlurryPlugin.flurryLogEvent("Many", twelvePairs);
        List<String> logged = UnityHost.Logged(FlurryAgent.TAG);
        assertEquals(Arrays.asList("onStartSession KEY", "logEvent Won", "logEvent Won {level=3}", "logEvent Won",
                "logEvent Play timed=true", "logEvent Play {mode=hard} timed=true", "logEvent Play timed=true",
                "endTimedEvent Play", "onError E1 boom ", "onPageView", "onEndSession"), logged.subList(0, 11));
        // Ten = signs mean ten parameters were logged, and the missing k10 shows that the last two
        // pairs were dropped.
        assertEquals(10, logged.get(11).split("=").length - 1);
        assertFalse(logged.get(11).contains("k10"));
    }
}

/*
 * Bridges a Unity game to the Chartboost SDK by keeping one lazily created instance that reads app
 * credentials from configuration, starts an SDK session, and forwards show and cache requests to
 * the shared Chartboost object. The same instance is registered as the SDK delegate, so each ad
 * event comes back through the callbacks below and is relayed to Unity with UnitySendMessage to
 * the GameObject named in m_Caller. Most SDK calls are posted to the activity's UI thread. init
 * must run first because every other method uses the static cb it sets, and cleanup clears it
 * again.
 */
package com.Chartboost;

import com.Core.ConfigUtility;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.unity3d.player.UnityPlayer;

public class ChartboostPlugin implements ChartboostDelegate
{		
	/**
	 * Created on the first call to instance() and reused by every later call.
	 */
	static private ChartboostPlugin m_Instance = null;
	
	/**
	 * Name of the Unity object that receives every UnitySendMessage below; init replaces it with
	 * the configured value.
	 */
	private static String 	m_Caller = "ChartboostPlugin";	
	/**
	 * Returned by both shouldDisplayInterstitial and shouldRequestInterstitial, so one flag gates
	 * requesting and showing at every location.
	 */
	private boolean 		m_AreInterstitialsEnabled = true;
	private boolean 		m_ShouldRequestInterstitialsInFirstSession = true;
		
	private static final 	String CONFIG_APP_ID_KEY							= "ChartboostAppId";
	private static final 	String CONFIG_APP_SIGNATURE_KEY						= "ChartboostAppSignature";	
	private static final 	String CONFIG_APP_ID_DEV_KEY						= "ChartboostAppIdDev";
	private static final 	String CONFIG_APP_SIGNATURE_DEV_KEY					= "ChartboostAppSignatureDev";
	private static final 	String CONFIG_CALLER_NAME_KEY						= "ChartboostCallbackHandlerName";
	private static final 	String CONFIG_SHOULD_REQUEST_INTERSTITIAL_IN_FIRST_SESSION_KEY = "ChartboostShouldRequestInterstitialInFirstSession";
	/**
	 * Appended after the production/dev choice, so a non-production Amazon build reads
	 * "ChartboostAppIdDev_AMAZON" and "ChartboostAppSignatureDev_AMAZON".
	 */
	private static final 	String AMAZON_SUFFIX 								= "_AMAZON";
	
	/**
	 * Shared by all methods; null until the UI-thread task in init has run, and null again after
	 * cleanup.
	 */
	private static Chartboost 	cb;

	public static ChartboostPlugin instance()
	{
		if (m_Instance == null)
			m_Instance = new ChartboostPlugin();
				
		return m_Instance;
	}	
		
	/**
	 * The work is posted to the UI thread, so cb and the config-derived fields are set only when
	 * that task runs, not when init returns.
	 */
	public void init(final boolean isProductionBuild, final boolean isAmazon)
	{		
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {            	
            	String appIdKey 		= CONFIG_APP_ID_KEY;
            	String appSignatureKey 	= CONFIG_APP_SIGNATURE_KEY;
            	
            	if (!isProductionBuild)
            	{
            		appIdKey		= CONFIG_APP_ID_DEV_KEY;
            		appSignatureKey = CONFIG_APP_SIGNATURE_DEV_KEY;
            	}
            	
            	if (isAmazon)
            	{
            		appIdKey += AMAZON_SUFFIX;
            		appSignatureKey += AMAZON_SUFFIX;
            	}
	
            	final String appId 			= ConfigUtility.GetStringForKey(appIdKey);
            	final String appSignature 	= ConfigUtility.GetStringForKey(appSignatureKey);
            	final String shouldRequestInterstitialsInFirstSession = ConfigUtility.GetStringForKey(CONFIG_SHOULD_REQUEST_INTERSTITIAL_IN_FIRST_SESSION_KEY);
        		
                // Only the exact, case-sensitive string "Yes" enables first-session requests;
                // "yes", "No" or anything else gives false.
                m_ShouldRequestInterstitialsInFirstSession = shouldRequestInterstitialsInFirstSession.equals("Yes");		
    			// Overwrites any name given earlier through setCallbackHandlerName.
    			m_Caller = ConfigUtility.GetStringForKey(CONFIG_CALLER_NAME_KEY);
    			       		
        		cb = Chartboost.sharedChartboost();
        		// Passing ChartboostPlugin.this registers this instance as the delegate whose
        		// callbacks forward events to Unity.
        		cb.onCreate(UnityPlayer.currentActivity, appId, appSignature, ChartboostPlugin.this);
        		cb.setImpressionsUseActivities(true);
        	 		
        		cb.startSession();
            } 
       });
	}
	
	public void onStart()
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {            
       		 cb.onStart(UnityPlayer.currentActivity);
            } 	
    	});
	}
	
	/**
	 * Runs on the caller's thread rather than being posted, and leaves cb null, so later calls
	 * need init to run again.
	 */
	public static void cleanup()
	{
		cb.onDestroy(UnityPlayer.currentActivity);
		cb = null;
	}
	
	public void setCallbackHandlerName(String caller)
	{
		m_Caller = caller;
	}

	public void showInterstitial()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	cb.showInterstitial();
            }
		});
	}
	
	public void showInterstitialAtLocation(final String location)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	cb.showInterstitial(location);
            }
		});
	}
	
	public void cacheInterstitial()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	cb.cacheInterstitial();
            }
		});
	}
	
	public void cacheInterstitialAtLocation(final String location)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	cb.cacheInterstitial(location);
            }
		});
	}
	
	/**
	 * Calls the SDK directly on the caller's thread so the answer can be returned synchronously.
	 */
	public boolean hasCachedInterstitial()
	{
		return cb.hasCachedInterstitial();
	}
	
	public boolean hasCachedInterstitialAtLocation(String location)
	{
		return cb.hasCachedInterstitial(location);
	}	
	
	public void cacheMoreApps()
	{	
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	        	cb.cacheMoreApps();
	        }
		});
	}
	
	public void showMoreApps()
	{			
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
				cb.showMoreApps();	
	        }
		});
	}
	
	public void enableInterstitials()
	{
		m_AreInterstitialsEnabled = true;	
	}
	
	public void disableInterstitials()
	{
		m_AreInterstitialsEnabled = false;
	}
	
	@Override
	public boolean shouldDisplayInterstitial(String location) 
	{	
		// Same flag as shouldRequestInterstitial, so disableInterstitials blocks both steps for
		// every location.
		return m_AreInterstitialsEnabled;	
	}

	@Override
	public boolean shouldRequestInterstitial(String location) 
	{
		return m_AreInterstitialsEnabled;
	}

	@Override
	public void didCacheInterstitial(String location)
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidCacheInterstitial", location);
	}

	@Override
	public void didFailToLoadInterstitial(String location) 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidFailToLoadInterstitial", location);
	}

	/**
	 * Recaches at the same location before telling Unity, so a request is already under way when
	 * the game hears of the dismissal.
	 */
	@Override
	public void didDismissInterstitial(String location)
	{		
		// Cache the next interstitial so its ready to show instantly next time
		cb.cacheInterstitial(location);
		UnityPlayer.UnitySendMessage(m_Caller, "DidDismissInterstitial", location);
	}

	@Override
	public void didCloseInterstitial(String location) 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidCloseInterstitial", location);
	}

	@Override
	public void didClickInterstitial(String location) 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidClickInterstitial", location);	
	}	

	@Override
	public void didShowInterstitial(String location) 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidShowInterstitial", location);
	}
	
	
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() 
	{	
		// More-apps requests and displays are never gated, unlike interstitials.
		return true;	
	}

	@Override
	public boolean shouldRequestMoreApps() 
	{	
		return true;	
	}

	@Override
	public boolean shouldDisplayMoreApps() 
	{	
		return true;	
	}
	
	@Override
	public void didFailToLoadMoreApps()
	{
		// More-apps events carry no location, so an empty string is sent as the message argument.
		UnityPlayer.UnitySendMessage(m_Caller, "DidFailToLoadMoreApps", "");
	}

	@Override
	public void didCacheMoreApps() 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidCacheMoreApps", "");
	}

	@Override
	public void didDismissMoreApps() 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidDismissMoreApps", "");
	}

	@Override
	public void didCloseMoreApps() 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidCloseMoreApps", "");	
	}

	@Override
	public void didClickMoreApps() 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidClickMoreApps", "");
	}

	@Override
	public void didShowMoreApps() 
	{
		UnityPlayer.UnitySendMessage(m_Caller, "DidShowMoreApps", "");
	}
	
	@Override
	public boolean shouldRequestInterstitialsInFirstSession()
	{
		// Set from configuration in init; true until that task has run.
		return m_ShouldRequestInterstitialsInFirstSession;
	}
	
}

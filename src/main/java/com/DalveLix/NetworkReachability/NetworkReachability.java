/*
 * Forwards every connectivity change broadcast to a Unity object as "true" or "false" through
 * InternetIsReachableCallback. The callback object's name is a static field shared by every
 * receiver. Each InitializeReachabilityWrapper call replaces that name and, on the UI thread,
 * registers one more receiver on the current activity.
 */
package com.DalveLix.NetworkReachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

public class NetworkReachability implements Runnable
{
    static String m_CallbackObjectName;
    public static void InitializeReachabilityWrapper(String callBackObjectName)
    {
        m_CallbackObjectName = callBackObjectName;
        NetworkReachability reachability = new NetworkReachability();
        UnityPlayer.currentActivity.runOnUiThread(reachability);
        return;
    }
    @Override
    public void run()
    {
        BroadcastReceiver connectionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A broadcast without this extra defaults to false and is reported as "true".
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                String isConnected = noConnectivity ? "false" : "true";
                UnityPlayer.UnitySendMessage(m_CallbackObjectName,"InternetIsReachableCallback",isConnected);
                return;
            }
        };

        UnityPlayer.currentActivity.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return;
    }
}

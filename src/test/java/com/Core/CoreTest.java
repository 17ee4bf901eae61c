/*
 * Checks the Core helpers against Robolectric's device: the locale string, the manifest meta-data
 * getters with and without a current activity, and the orientation numbers for each configuration
 * and rotation.
 */
package com.Core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Surface;

import com.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
    @Test
    public void hardwareLocaleIsTheLocalesToStringForm()
    {
        // Locale.toString joins language and country with an underscore, so pt and BR give pt_BR.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt_BR", BudgeHardwareManager.GetHardwareLocale());
    }

    @Test
    public void configGettersReadTheManifestMetaData() throws Exception
    {
        Activity activity = UnityHost.Start();
        assertEquals("ChartboostHandler", ConfigUtility.GetStringForKey("ChartboostCallbackHandlerName"));

        // The host's part: settings of other kinds, as a manifest could give them.
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putInt("Lives", 3);
        metaData.putFloat("Speed", 1.5f);
        metaData.putBoolean("Sound", true);
        assertEquals(3, ConfigUtility.GetIntForKey("Lives"));
        assertEquals(1.5f, ConfigUtility.GetFloatForKey("Speed"), 0f);
        assertTrue(ConfigUtility.GetBoolForKey("Sound"));

        // While an activity exists, absent keys fall back to null, 0, 0 and false.
        assertNull(ConfigUtility.GetStringForKey("Absent"));
        assertEquals(0, ConfigUtility.GetIntForKey("Absent"));
        assertEquals(0f, ConfigUtility.GetFloatForKey("Absent"), 0f);
        assertFalse(ConfigUtility.GetBoolForKey("Absent"));
    }

    @Test
    public void configGettersWithoutAnActivityGiveTheirFallbacks()
    {
        // With no current activity the fallbacks differ: an empty string and the largest int and
        // float, while booleans stay false.
        UnityPlayer.currentActivity = null;
        assertEquals("", ConfigUtility.GetStringForKey("ChartboostAppId"));
        assertEquals(Integer.MAX_VALUE, ConfigUtility.GetIntForKey("Lives"));
        assertEquals(Float.MAX_VALUE, ConfigUtility.GetFloatForKey("Speed"), 0f);
        assertFalse(ConfigUtility.GetBoolForKey("Sound"));
    }

    @Test
    public void screenOrientationMapsConfigurationAndRotationToUnitysNumbers()
    {
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
        // Row 0 is portrait and row 1 landscape; the columns follow rotations 0, 90, 180 and 270,
        // so landscape at 180 is expected to give 4.
        int[][] expected = { { 1, 2, 2, 1 }, { 3, 3, 4, 4 } };
        String[] qualifiers = { "port", "land" };
        for (int q = 0; q < qualifiers.length; q++)
        {
            RuntimeEnvironment.setQualifiers(qualifiers[q]);
            for (int r = 0; r < rotations.length; r++)
            {
                shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[r]);
                // The message names the qualifier and the rotation index, so a failure shows which
                // case broke.
                assertEquals(qualifiers[q] + " " + r, expected[q][r], OrientationInfo.GetScreenOrientation(RuntimeEnvironment.getApplication()));
            }
        }
    }
}

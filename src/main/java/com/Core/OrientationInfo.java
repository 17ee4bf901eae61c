package com.Core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationInfo
{
//Orientation from the android enum on top of current display and current configuration the app setup in the manifest
public static int GetScreenOrientation(Context context)
{
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = context.getResources().getConfiguration().orientation;
        // Maps the configuration orientation plus display rotation to Unity's numbering; a square
        // or undefined configuration falls through to UNKNOWN.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
{
        switch (display.getRotation())
{
        case Surface.ROTATION_0: // Normal everyday Portrait, Home button under user
        // In portrait, rotations 0 and 270 both count as upright portrait, and 90 and 180 as
        // upside down.
        case Surface.ROTATION_270: //Home button to the right of the user
        return eUnityOrientations.PORTRAIT.value();
        case Surface.ROTATION_90: //Home button to the left of the user
        case Surface.ROTATION_180: // Upside down, strange Portrait, Home button up above user
        return eUnityOrientations.PORTRAIT_UPSIDE_DOWN.value();
default:
        break;
}
        }
    else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
{
        switch (display.getRotation())
{
        // In landscape, rotations 0 and 90 map to LANDSCAPE_LEFT and 180 and 270 to
        // LANDSCAPE_RIGHT.
        case Surface.ROTATION_0: // Normal everyday Landscape, Home button on the right side of the user
        case Surface.ROTATION_90: // Home button facing to the left of the user
        return eUnityOrientations.LANDSCAPE_LEFT.value();
        case Surface.ROTATION_180: //Upside down landscape, home button to the left side of the screen
        case Surface.ROTATION_270: // Upside down landscape, home button on the right side of the screen
        return eUnityOrientations.LANDSCAPE_RIGHT.value();
default:
        break;
}
        }
        return eUnityOrientations.UNKNOWN.value();
        }

// Stay in sync with Unity's enum
enum eUnityOrientations
{
        /**
         * These numbers are sent to Unity as raw ints, so changing one changes the meaning on the
         * Unity side.
         */
        PORTRAIT(1),
        PORTRAIT_UPSIDE_DOWN(2),
        LANDSCAPE_LEFT(3),
        LANDSCAPE_RIGHT(4),
        UNKNOWN(0);

private final int value;

private eUnityOrientations(int setvalue)
{
        value = setvalue;
}

int value() {return value;}
}
}

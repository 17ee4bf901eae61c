import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.Core.BudgeHardwareManager;
import com.Core.ConfigUtility;
import com.Core.OrientationInfo;
import com.DalveLix.NativePopup.NativePopup;
import com.DalveLix.Utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the Unity player's part under Robolectric. It starts the game's activity,
 * hands it to the plug-ins as Unity does, calls some entry points as a game's script would and
 * prints each answer and each message sent to Unity.
 * Run: mvn -q test -Dtest=UnityPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample
{
    @Test
    public void playTheGamesPart()
    {
        // The plug-ins read the game's activity from UnityPlayer.currentActivity, so it is set
        // before any entry point is called.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        Print("BudgeHardwareManager.GetHardwareLocale", BudgeHardwareManager.GetHardwareLocale());
        Print("Utils.GetApplicationName", Utils.GetApplicationName());
        Print("Utils.GetApplicationVersion", Utils.GetApplicationVersion());
        Print("ConfigUtility.GetStringForKey(ChartboostCallbackHandlerName)", ConfigUtility.GetStringForKey("ChartboostCallbackHandlerName"));
        Print("OrientationInfo.GetScreenOrientation", OrientationInfo.GetScreenOrientation(UnityPlayer.currentActivity));

        NativePopup.ShowPopup("Welcome", "Play a level now?", "Later", "Play;Shop", ";", "MainMenu");
        // Runs the work queued on the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        Print("tapping the popup's button", popup.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idles again so the click's work has run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Messages to Unity are read back from the log under UnityPlayer.TAG, so this loop comes
        // after the idle.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
        {
            Print("UnitySendMessage", item.msg);
        }
    }

    private static void Print(String call, Object answer)
    {
        System.out.println(call + " -> " + answer);
    }
}

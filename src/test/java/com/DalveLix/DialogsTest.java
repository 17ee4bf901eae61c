/*
 * Tests the native dialogs that Unity opens: the popup, the web view dialog and the loading
 * spinner. ShadowDialog.getLatestDialog() picks up each dialog after the call that shows it. The
 * tests then press buttons, tap list rows or send the back key, and check the dialog's state and
 * the messages sent to Unity. Later assertions still see messages sent before the bare
 * UnityHost.Sent() calls, so those calls do not empty the list.
 */
package com.DalveLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.DalveLix.NativePopup.NativePopup;
import com.DalveLix.NativeWebView.NativeWebViewController;
import com.DalveLix.Utils.Utils;
import com.UnityHost;
import com.lanbenex.CareBearsCreateShare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
    @Before
    public void start()
    {
        UnityHost.Start();
    }

    private static AlertDialog ShowPopup(String otherButtons)
    {
        // Button titles arrive as one string split on ";", with "Cancel" as the cancel title and
        // "Popup" as the Unity object that receives the answers.
        NativePopup.ShowPopup("Title", "Message", "Cancel", otherButtons, ";", "Popup");
        UnityHost.Sent();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void popupButtonsSendTheirIndexAndCancelSendsZero()
    {
        AlertDialog dialog = ShowPopup("");
        // With no other titles the positive button is hidden, which leaves only the cancel button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // The cancel button is the negative one and answers OnNativePopupCancel(0).
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        UnityHost.Sent();
        assertFalse(dialog.isShowing());

        // A single other title goes on the positive button and answers index 0.
        ShowPopup("Yes").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog = ShowPopup("Yes;Shop");
        // With two titles the second one sits on the neutral button and answers index 1, while the
        // positive button keeps index 0, as the last click checks.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        UnityHost.Sent();
        assertFalse(dialog.isShowing());
        ShowPopup("Yes;Shop").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Arrays.asList("Popup.OnNativePopupCancel(0)", "Popup.OnNativePopupOtherButton(0)",
                "Popup.OnNativePopupOtherButton(1)", "Popup.OnNativePopupOtherButton(0)"), UnityHost.Sent());
    }

    @Test
    public void popupWithThreeTitlesShowsARowEachThatSendsItsIndex()
    {
        // Three titles are shown as a list of rows instead of dialog buttons.
        AlertDialog dialog = ShowPopup("One;Two;Three");
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick takes the row view, its position and its id, and here position 2 must
        // answer index 2 and close the dialog.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Popup.OnNativePopupOtherButton(2)"), UnityHost.Sent());

        // A device's row may hand back equal text in a new String.
        NativePopup popup = new NativePopup();
        // Init stores the same arguments that ShowPopup takes, and run() then builds and shows the
        // popup.
        popup.Init(UnityHost.Start(), "Title", "Message", "Cancel", "One;Two;Three", ";", "Popup");
        popup.run();
        // A fresh String with equal text must still be found as index 1, so the title lookup
        // compares by content and not by identity.
        popup.OnButtonClick(new String("Two"));
        assertEquals("Popup.OnNativePopupOtherButton(1)", UnityHost.Sent().get(1));
    }

    @Test
    public void webViewDialogLoadsTheUrlFullScreenAndItsButtonCloses()
    {
        NativeWebViewController.ShowWebView("https://example.test/news");
        UnityHost.Sent();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both the window's width and its height are MATCH_PARENT, which makes the dialog full
        // screen.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        WebView webView = dialog.findViewById(R.id.webview);
        assertEquals("https://example.test/news", shadowOf(webView).getLastLoadedUrl());

        ImageButton close = dialog.findViewById(R.id.webview_btnClose);
        // The close button's image is a StateListDrawable, so it can look different per state,
        // such as pressed.
        assertTrue(close.getDrawable() instanceof StateListDrawable);
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spinnerShowsHidesAndReportsTheBackKey() throws Exception
    {
        // The second argument controls dimming: true sets FLAG_DIM_BEHIND, as checked here, and
        // false leaves it clear, as the last check shows.
        Utils.ShowSpinner(true, true, "Spinner");
        UnityHost.Sent();
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue((spinner.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // The back key does not close the spinner, and only sends SpinnerCancel to Unity, which is
        // left to decide.
        spinner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(spinner.isShowing());
        assertEquals(Arrays.asList("Spinner.SpinnerCancel()"), UnityHost.Sent());

        Utils.ShowSpinner(false, true, "Spinner");
        assertFalse(spinner.isShowing());

        // Shown and hidden on Unity's thread before the UI thread runs.
        Thread unity = new Thread(() -> { Utils.ShowSpinner(true, true, "Spinner"); Utils.ShowSpinner(false, true, "Spinner"); });
        unity.start();
        unity.join();
        UnityHost.Sent();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Utils.ShowSpinner(true, false, "Spinner");
        UnityHost.Sent();
        spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(0, spinner.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

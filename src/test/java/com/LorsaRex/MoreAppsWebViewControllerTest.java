package com.LorsaRex;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsWebViewControllerTest
{
    private MoreAppsWebViewController m_MoreApps = new MoreAppsWebViewController();
    private Dialog m_Spinner;
    private WebView m_WebView;

    @Before
    public void open() throws Exception
    {
        UnityHost.Start();
        m_MoreApps.Open("MoreApps", "https://example.test/more");
        UnityHost.Sent();
        m_Spinner = ShadowDialog.getLatestDialog();
        assertTrue(m_Spinner.isShowing());
        // m_WebView is private, so the test reads it through reflection to reach the view's
        // shadow.
        Field webView = MoreAppsWebViewController.class.getDeclaredField("m_WebView");
        webView.setAccessible(true);
        m_WebView = (WebView) webView.get(m_MoreApps);
        assertEquals("https://example.test/more", shadowOf(m_WebView).getLastLoadedUrl());
        assertTrue(m_WebView.getSettings().getJavaScriptEnabled());
    }

    /** What the page's script does once loaded: hands its HTML to the HTMLOUT interface. */
    private void PageLoaded(String html)
    {
        ShadowWebView webView = shadowOf(m_WebView);
        // Finishing the page must make the client load a javascript: call to HTMLOUT.SetHTML, and
        // the test checks this on the next line.
        webView.getWebViewClient().onPageFinished(m_WebView, "https://example.test/more");
        assertTrue(webView.getLastLoadedUrl().startsWith("javascript:HTMLOUT.SetHTML("));
        ((MoreAppsWebViewController.JavaScriptGetHTML) webView.getJavascriptInterface("HTMLOUT")).SetHTML(html);
    }

    @Test
    public void okPageShowsTheDialogAndCommandsReachUnity()
    {
        // The "<!-- OK -->" mark in the HTML is what counts as a good page, and that hides the
        // spinner and shows the dialog.
        PageLoaded("<head><!-- OK --><title>More</title></head>");
        UnityHost.Sent();
        assertFalse(m_Spinner.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        WebViewClient client = shadowOf(m_WebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(m_WebView, "jcallback://command/openApp/12"));
        assertFalse(client.shouldOverrideUrlLoading(m_WebView, "https://example.test/app"));
        // Robolectric's WebView keeps key events to itself: the back key goes to the view's listener.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(m_WebView, "mListenerInfo"), "mOnKeyListener");
        // The back key is consumed and reaches Unity as command/close.
        assertTrue(keys.onKey(m_WebView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("MoreApps.HandleCommand(command/moreAppsLoaded)",
                "MoreApps.HandleCommand(command/openApp/12)", "MoreApps.HandleCommand(command/close)"), UnityHost.Sent());

        // Hide and Show switch the same dialog, and Close hides it at the end.
        m_MoreApps.Hide();
        UnityHost.Sent();
        assertFalse(dialog.isShowing());
        m_MoreApps.Show();
        UnityHost.Sent();
        assertTrue(dialog.isShowing());
        m_MoreApps.Close();
        UnityHost.Sent();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageWithoutTheOkMarkOrALoadErrorReportsAnError()
    {
        PageLoaded("<head><title>Not found</title></head>");
        // Error code -2 with the text "offline" stands for a load error here, and it also sends
        // moreAppsError.
        shadowOf(m_WebView).getWebViewClient().onReceivedError(m_WebView, -2, "offline", "https://example.test/more");
        assertEquals(Arrays.asList("MoreApps.HandleCommand(command/moreAppsError)", "MoreApps.HandleCommand(command/moreAppsError)"), UnityHost.Sent());
        // In both error cases the spinner stays on screen.
        assertTrue(m_Spinner.isShowing());
    }
}

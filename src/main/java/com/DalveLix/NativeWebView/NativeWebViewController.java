/*
 * Shows a full-screen, untitled dialog containing a WebView that loads a given URL, plus an image
 * button that closes it. ShowWebView stores the activity and URL through Init and posts the
 * instance to the UI thread, where run() builds the dialog. Its layout and views are found by
 * resource name at runtime, so the host app must provide layout "webviewtheme" with ids
 * "webview_btnClose" and "webview"; getIdentifier yields 0 for a missing name.
 */
package com.DalveLix.NativeWebView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.unity3d.player.UnityPlayer;

public class NativeWebViewController implements Runnable
{
    private Context m_Context;
    private String m_URL;

    public static void ShowWebView(String url)
    {
        NativeWebViewController webViewController =  new NativeWebViewController();
        webViewController.Init(UnityPlayer.currentActivity,url);
        UnityPlayer.currentActivity.runOnUiThread(webViewController);
    }

    public void Init(Context context, String url)
    {
        m_Context = context;
        m_URL = url;
    }

    @Override
    public void run()
    {
        final Dialog dialog = new Dialog(m_Context);

        //Remove title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the window's current attributes and widens them to fill the screen; they are
        // applied only after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Load the layout from resources
        dialog.setContentView(m_Context.getResources().getIdentifier("webviewtheme", "layout", m_Context.getPackageName()));

        // Find the close button
        ImageButton dialogButton = (ImageButton) dialog.findViewById(m_Context.getResources().getIdentifier("webview_btnClose", "id", m_Context.getPackageName()));

        //Set image button image
        int imageID = m_Context.getResources().getIdentifier("webview_image_button_selector", "layout", m_Context.getPackageName());
        Drawable image =  m_Context.getResources().getDrawable(imageID);
        dialogButton.setImageDrawable(image);

        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Found in the inflated content view, so setContentView must come first.
        WebView webView = (WebView) dialog.findViewById(m_Context.getResources().getIdentifier("webview", "id", m_Context.getPackageName()));

        webView.loadUrl(m_URL);

        dialog.show();
        // Applied once the window is displayed, so the MATCH_PARENT width and height replace the
        // size show() gave it.
        dialog.getWindow().setAttributes(lp);
        return;
    }

}

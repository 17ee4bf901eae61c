package com.LorsaRex;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DalveLix.Utils.Utils;
import com.unity3d.player.UnityPlayer;

public class MoreAppsWebViewController implements Runnable
{
	private static final String CALLBACK_KEY = "jcallback://";
	
	private String m_CallbackObjectName;
	
	private Dialog m_Dialog;
	private WebView m_WebView;
	private JavaScriptGetHTML m_JavaScriptGetHTML;
	private String m_URL;
	
	public void Open(String callbackObjectName, String url)
	{
		m_URL = url;
		m_CallbackObjectName = callbackObjectName;
		
		// The spinner request follows on the calling thread, so it shows while run builds the
		// dialog and the page loads.
		UnityPlayer.currentActivity.runOnUiThread(this);
		
		Utils.ShowSpinner(true, false, m_CallbackObjectName);
	}
	
	public void Close()
	{
		// The dialog is dismissed later on the UI thread, while the other fields are cleared at
		// once.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_Dialog != null)
				{
					m_Dialog.hide();
					m_Dialog.dismiss();
					m_Dialog = null;
				}
			}
		});
		
		// Hidden before m_CallbackObjectName is cleared, because the spinner call still needs the
		// name.
		Utils.ShowSpinner(false, false, m_CallbackObjectName);
		
		m_WebView = null;
		m_CallbackObjectName = null;
		m_URL = null;
		m_JavaScriptGetHTML = null;
	}
	
	/**
	 * Requires run to have created m_Dialog; it posts to the UI thread so it can be called from
	 * the JavaScript bridge callback.
	 */
	public void Show()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_Dialog.show();
			}
		});
	}
	
	public void Hide()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_Dialog.hide();
			}
		});
	}
	
	public void run()
	{
		m_Dialog = new Dialog(UnityPlayer.currentActivity);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams dialogLayout = new WindowManager.LayoutParams();
		// Window attributes are copied and widened to fill the screen, then applied at the end
		// once the content is set.
		dialogLayout.copyFrom(m_Dialog.getWindow().getAttributes());
		dialogLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogLayout.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Layout and view are looked up by resource name at run time.
		m_Dialog.setContentView(UnityPlayer.currentActivity.getResources().getIdentifier("webviewtheme", "layout", UnityPlayer.currentActivity.getPackageName()));
		m_WebView = (WebView)m_Dialog.findViewById(UnityPlayer.currentActivity.getResources().getIdentifier("webview", "id", UnityPlayer.currentActivity.getPackageName()));
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_JavaScriptGetHTML = new JavaScriptGetHTML(this);
		m_WebView.addJavascriptInterface(m_JavaScriptGetHTML, "HTMLOUT");
		m_WebView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				OnPageFinished(view, url);
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// A load error reports the same moreAppsError command as a page without the
				// marker.
				HandleCommand("command/moreAppsError");
			}
		    
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		    	return HandleCommand(view, url);
		    }
		});
		m_WebView.setOnKeyListener(new View.OnKeyListener()
		{
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	            boolean handled = false;
	            if (keyCode == KeyEvent.KEYCODE_BACK)
	            {
	            	// Back is consumed and asks Unity to close, instead of dismissing the dialog
	            	// here.
	            	HandleCommand("command/close");
	                handled = true;
	            }
	            return handled;
	        }
	    });
		m_WebView.loadUrl(m_URL);
		m_Dialog.getWindow().setAttributes(dialogLayout);
	}
	
	public void OnPageFinished(WebView view, String url)
	{
		// Skipped once Close has cleared m_WebView. The script wraps the html element's inner
		// markup in head tags and hands it to SetHTML.
		if (m_WebView != null) m_WebView.loadUrl("javascript:HTMLOUT.SetHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"); 
	}
	
	public boolean HandleCommand(WebView view, String url)
    {
		boolean override = false;
    	if (url.startsWith(CALLBACK_KEY))
		{
    		String command = url.substring(CALLBACK_KEY.length(), url.length());
    		HandleCommand(command);
			override = true;
		}
    	return override;
    }
	
	public void HandleCommand(String command)
	{
		UnityPlayer.UnitySendMessage(m_CallbackObjectName, "HandleCommand", command);
	}
	
	public void ContinueOnPageFinished()
	{
		// A page without the marker sends moreAppsError and the dialog stays hidden.
		if (m_JavaScriptGetHTML.GetHTML().contains("<!-- OK -->"))
		{
			Utils.ShowSpinner(false, false, m_CallbackObjectName);
			HandleCommand("command/moreAppsLoaded");
			Show();
		}
		else
		{
			HandleCommand("command/moreAppsError");
		}
	}
	
	/**
	 * Registered as HTMLOUT; only SetHTML is annotated, so it is the method page script can call.
	 */
	class JavaScriptGetHTML
	{
		private String m_Html;
		private MoreAppsWebViewController m_MoreApps;

		public JavaScriptGetHTML(MoreAppsWebViewController moreApps)
		{
			m_MoreApps = moreApps;
		}

		@JavascriptInterface
		public void SetHTML(String html)
		{
			m_Html = html;
			// The markup is stored before the call because ContinueOnPageFinished reads it back
			// through GetHTML.
			if (m_MoreApps != null) m_MoreApps.ContinueOnPageFinished();
		}

		public String GetHTML()
		{
			return m_Html;
		}
	}
}

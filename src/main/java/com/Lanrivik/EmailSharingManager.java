/*
 * Opens a mail composer from extras packed by SharingManager.SendEmail, then reports back to the
 * Unity object named in "callbackName". Receivers are split on ';', and an HTML body is converted
 * to styled text. An attachment under the app's cache folder is sent as a content URI under
 * SharingCachedFileProvider's authority, and any other file is sent as a file URI. A missing
 * attachment sends "SharingFailed" and closes the activity. If no app can handle the intent, the
 * activity closes with no message.
 */
package com.Lanrivik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.Core.ConfigUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class EmailSharingManager extends Activity
{
	public final String SHARING_AUTHORITY_KEY = "AUTHORITIES";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ShowEmail();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Reports "SharingSuccess" whatever resultCode the mail app returns, since neither code is
		// checked.
		Bundle bundle = getIntent().getExtras();
		
		UnityPlayer.UnitySendMessage(bundle.getString("callbackName"), "SharingSuccess", "");
		
		finish();
	}
	
	void ShowEmail()
	{
		Bundle bundle = getIntent().getExtras();
		
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		boolean isMIMEHTML = bundle.getBoolean("isHTML");
        i.setType(isMIMEHTML ? "text/html" : "text/plain");
        
        String receivers = bundle.getString("receivers");
        String[] receiversList = receivers.split(";");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, receiversList);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, bundle.getString("subject"));		
        String body = bundle.getString("body");
		i.putExtra(android.content.Intent.EXTRA_TEXT, isMIMEHTML ? Html.fromHtml(body) : body);
		
		if (bundle.getBoolean("hasAttachment"))
		{
			String attachmentPath = bundle.getString("attachmentPath");

			boolean invalidAttachment = false;
        	File inputFile = new File(attachmentPath);
        	if (inputFile.exists())
        	{
        		String cacheFolder = UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
        		Uri uri;
	    		// The match is a substring test, so any path containing the cache folder takes the
	    		// provider route.
	    		if (inputFile.getAbsolutePath().contains(cacheFolder))
	    		{
	    			SharingCachedFileProvider.SetAuthority(ConfigUtility.GetStringForKey(SHARING_AUTHORITY_KEY));
	    			
	    			String relativeFilePath = inputFile.getAbsolutePath().replace(cacheFolder + File.separator, "");
	    			String uriString = ContentResolver.SCHEME_CONTENT + "://" + SharingCachedFileProvider.m_Authority + File.separator + relativeFilePath;
	    			uri = Uri.parse(uriString);
	    		}
	    		else
	    		{
	    			uri = Uri.parse(ContentResolver.SCHEME_FILE + "://" + inputFile.getAbsolutePath());
	    		}
	    		
	    		if (uri != null)
	    		{
	    			i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	    		}
	    		else
	    		{
	    			invalidAttachment = true;
	    		}
        	}
        	else
        	{
        		invalidAttachment = true;
        	}
        	
        	if (invalidAttachment)
        	{
        		UnityPlayer.UnitySendMessage(bundle.getString("callbackName"), "SharingFailed", "INVALID_ATTACHMENT");
        		finish();
        		return;
        	}
		}

		// Resolving before starting avoids launching an intent that no installed app can receive.
		PackageManager pm = getPackageManager();
		ComponentName cn = i.resolveActivity(pm);
		
		if (cn == null)
		{
			Log.d("EmailSharingManager", "No app to handle email intent!");
			finish();
		}
		else
		{
			startActivityForResult(i, 0);	
		}
	}
}

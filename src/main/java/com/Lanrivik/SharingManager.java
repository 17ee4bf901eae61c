/*
 * Static entry points called from Unity for saving images and sending mail, all reporting to the
 * object set by InitCallback. ScanImage adds a file to the media index, and SaveImageToLibrary
 * copies it into MediaStore. Both send "SharingSuccess" or "SharingFailed" with a reason code.
 * SendEmail copies its arguments into extras and starts EmailSharingManager, which sends its own
 * messages. CanSendEmail tells whether any app accepts an HTML send intent.
 */
package com.Lanrivik;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class SharingManager
{
	public static String m_CallbackName = "";
	/**
	 * These static fields are shared between ScanImage and its scanner callback, so each call
	 * overwrites the values the previous scan reads.
	 */
	public static MediaScannerConnection m_Scanner = null;
	public static File m_File = null;
	public static String m_ImagePath = null;
	
	public static void InitCallback(String callbackName)
	{
		m_CallbackName = callbackName;
	}
	
	public static String GetPhotoGalleryPath()
	{
		File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The result ends in a slash, so a file name can be appended directly.
		String galleryPath = rootFolder.getAbsolutePath() + "/Camera/";
		
		return galleryPath;
	}
	
	public static void ScanImage(String imagePath)
	{
		m_File = new File(imagePath);
		m_ImagePath = imagePath;

		// The scan runs in order: connect, then onMediaScannerConnected starts the scan, then
		// onScanCompleted reports and disconnects.
		m_Scanner = new MediaScannerConnection(UnityPlayer.currentActivity, new MediaScannerConnection.MediaScannerConnectionClient()
			{
				public void onMediaScannerConnected()
				{
					m_Scanner.scanFile(m_ImagePath, null);
				}

				public void onScanCompleted(String path, Uri uri)
				{
					// Success depends only on the file still existing, not on whether the scanner
					// returned a URI.
					if (m_File.exists())
					{
						UnityPlayer.UnitySendMessage(m_CallbackName, "SharingSuccess", "IMAGE_SAVED");
						Log.i("ExternalStorage", " Scanned " + m_ImagePath + ":");
						Log.i("ExternalStorage", " -> uri=" + uri);
					}
					else
					{
						UnityPlayer.UnitySendMessage(m_CallbackName, "SharingFailed", "FILE_DOESNT_EXIST");
					}
					m_Scanner.disconnect();
				}
			}
		);
		
		m_Scanner.connect();
	}
	
	public static void SaveImageToLibrary(String imagePath)
	{
		try
		{
			// Copies the file into MediaStore. The empty title and description strings are passed
			// through to the library, which answers null when the insert fails.
			if (MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), imagePath, "", "") != null)
			{
				UnityPlayer.UnitySendMessage(m_CallbackName, "SharingSuccess", "IMAGE_SAVED");
			}
			else
			{
				UnityPlayer.UnitySendMessage(m_CallbackName, "SharingFailed", "IMAGE_NOT_SAVED");
			}
		}
		catch (FileNotFoundException e)
		{
			UnityPlayer.UnitySendMessage(m_CallbackName, "SharingFailed", "FILE_DOESNT_EXIST");
			e.printStackTrace();
		}
	}
	
	public static void SendEmail(String receivers, String subject, String body, boolean hasAttachment,
		String attachmentPath, String attachmentName, String attachmentMime, boolean isHTML)
	{
		Intent emailSharingManagerIntent = new Intent(UnityPlayer.currentActivity, EmailSharingManager.class);
		Bundle b = new Bundle();
		b.putString("receivers", receivers);
		b.putString("subject", subject);
		b.putString("body", body);
		b.putBoolean("hasAttachment", hasAttachment);
		b.putString("attachmentPath", attachmentPath);
		// The callback name is taken from the static field at call time, so InitCallback must come
		// first.
		b.putString("callbackName", m_CallbackName);
		b.putBoolean("isHTML", isHTML);
		emailSharingManagerIntent.putExtras(b);
		
		UnityPlayer.currentActivity.startActivity(emailSharingManagerIntent);
	}
	
	/**
	 * Uses placeholder extras only so the intent matches a real send; the answer comes from
	 * resolveActivity alone.
	 */
	public static boolean CanSendEmail()
	{
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/html");
        
        i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");		
		i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("body"));

		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		ComponentName cn = i.resolveActivity(pm);
		
		if (cn == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}

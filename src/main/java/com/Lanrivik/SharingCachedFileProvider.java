package com.Lanrivik;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends files of the app's cache folder to other apps (the e-mail app) for reading, as
 * content://<m_Authority>/<path under the cache folder>. The manifest declares it under the
 * authority that the AUTHORITIES meta-data holds.
 */
public class SharingCachedFileProvider extends ContentProvider
{
	/**
	 * Static, so one value serves the whole process; this class only stores it.
	 */
	public static String m_Authority = null;
	
	public static void SetAuthority(String authority)
	{
		m_Authority = authority;
	}
	
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = new File(getContext().getCacheDir(), uri.getPath());
		// Always read-only, whatever mode is asked for; a missing file throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Only openFile serves files. Query, type, insert, delete and update answer null or 0.
		return null;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}

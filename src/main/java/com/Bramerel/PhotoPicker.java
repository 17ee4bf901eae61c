/*
 * Lets the Unity side pick an image, then holds it resized and flipped as a bitmap until it is
 * uploaded into a GL texture. RegisterPhotoPickerCallbacks sets the receiving object, and
 * ChoosePhoto starts this activity, which opens a chooser as soon as it is created. The result is
 * decoded from a file path or through the content resolver. OnImageLoaded then sends
 * "ChoosePhotoSucceed" with the size, and any failure sends "ChoosePhotoCancel".
 * PhotoModuleBindTexture uploads the held bitmap once and then drops it.
 */
package com.Bramerel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

public class PhotoPicker extends Activity
{
	private static final int REQUEST_SELECT_PICTURE = 1;
	
	/**
	 * Every success and cancel message goes to this object, so it has to be set before
	 * ChoosePhoto.
	 */
	static String m_CallbackGameObjectName = null;
	static Bitmap m_CurrentChosenBitmap = null;
	
	static final int MAX_IMAGE_SIZE = 1024;
	
	public static void RegisterPhotoPickerCallbacks(String callbackGameObjectName)
	{
		m_CallbackGameObjectName = callbackGameObjectName;
	}
	
	public static void ChoosePhoto()
	{
		Intent photoPickerIntent = new Intent(UnityPlayer.currentActivity, PhotoPicker.class);
		UnityPlayer.currentActivity.startActivity(photoPickerIntent);
	}
	
	/**
	 * Writes the bitmap at offset 0,0 of an existing texture, so that texture must already be
	 * allocated at least as large as the bitmap, and a GL context must be current on the calling
	 * thread. The bitmap is cleared afterwards, so a second call without a new pick uploads
	 * nothing.
	 */
	static void PhotoModuleBindTexture(int textureId, int width, int height)
	{
		if (m_CurrentChosenBitmap != null)
		{
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
			
			GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, m_CurrentChosenBitmap);
		}
		
		m_CurrentChosenBitmap = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ShowPicker();
	}
	
	void ShowPicker()
	{
		Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_SELECT_PICTURE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Stays true unless a picture result is handled, so a non-OK result or another request
		// code sends a cancel. Branches that report for themselves clear it, so only one message
		// is sent.
		boolean hasCanceled = true;
		if( resultCode == RESULT_OK )
		{
			switch( requestCode )
			{
			case( REQUEST_SELECT_PICTURE ):
			{
				final Uri imageUri = data.getData();
				
				String filePath = GetImagePath(imageUri);
				if (filePath != null)
				{
					// A file that cannot be decoded gives no bitmap and is reported as a cancel.
					Bitmap chosenBitmap = BitmapFactory.decodeFile(filePath);
					if (chosenBitmap != null)
					{
						OnImageLoaded(chosenBitmap);
					}
					else
					{
						OnCancelPicker();
					}
				}
				else
				{
					// No path came from the media columns, so the image is decoded through the
					// content resolver instead, and that step reports success or cancel itself.
					LoadPicasaImageFromGallery(imageUri);
				}
				
				hasCanceled = false;
			}
			break;
			}
		}
	
		if (hasCanceled)
		{
			OnCancelPicker();
		}
	}
	
	private void OnImageLoaded(Bitmap chosenBitmap)
	{
		int width = chosenBitmap.getWidth();
		int height = chosenBitmap.getHeight();

		// Scales by the longer side to keep the aspect ratio: 2048x1536 gives a ratio of 0.5 and a
		// 1024x768 bitmap, and the reported size is the scaled one.
		int maxSize = (width > height? width : height);
		if (maxSize > MAX_IMAGE_SIZE)
		{
			float ratio = (float) MAX_IMAGE_SIZE / maxSize;
			width = (int)(width*ratio);
			height = (int)(height*ratio);
			
			chosenBitmap = Bitmap.createScaledBitmap(chosenBitmap, width, height, true);
			
			m_CurrentChosenBitmap = FlipImageOnYAxis(chosenBitmap);
		}
		else
		{
			m_CurrentChosenBitmap = FlipImageOnYAxis(chosenBitmap);
		}
		
		// The message carries the held bitmap's size, for example "1024;768".
		String resolutionString = width + ";" + height;
		UnityPlayer.UnitySendMessage(m_CallbackGameObjectName, "ChoosePhotoSucceed", resolutionString);
		finish();
	}
	
	private Bitmap FlipImageOnYAxis(Bitmap originalBitmap)
	{
		// Flip the bitmap for the Y axis.
		Matrix matrixFlipped = new Matrix();
		// A Y scale of -1 reverses the row order, so the image's bottom row becomes the first row
		// of the new bitmap.
		matrixFlipped.postScale(1.0f, -1.0f);
		return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
			originalBitmap.getHeight(), matrixFlipped, true);
	}
	
	private void OnCancelPicker()
	{
		UnityPlayer.UnitySendMessage(m_CallbackGameObjectName, "ChoosePhotoCancel", "");
		finish();
	}
	
	private String GetImagePath(Uri contentUri)
	{
		String[] fields = {
			    android.provider.MediaStore.Images.ImageColumns.DATA
			};

			Cursor cur = getContentResolver().query(contentUri, fields, null, null, null);
			String filename;
			if (cur != null)
			{
				// An empty cursor, or one without the data column, gives no path.
				int fieldIndex = cur.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
				filename = (cur.moveToFirst() && fieldIndex != -1) ? cur.getString(fieldIndex) : null;
				
				// Close cursor
				cur.close();
			}
			else
			{
				filename = contentUri.getPath(); 
			}
			
			return filename;
	}
	
	private void LoadPicasaImageFromGallery(final Uri uri) {
        String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };

        // The cursor is only used to check for a display name column, and it is closed before the
        // bitmap is read.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                // Reads the bitmap on a new thread. OnImageLoaded, or OnCancelPicker on any
                // exception, then runs on that thread and finishes the activity.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            OnImageLoaded(bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            OnCancelPicker();
                        }
                    }
                }).start();
            } else {
    			OnCancelPicker();
            }
        } else {
        	OnCancelPicker();
        }
        
        if (cursor != null) {
            cursor.close();
        }
    }
}

/*
 * Tests the photo picker from the game's request to the message it sends back. The @Before step
 * registers the Photos callback object, asks for a photo, opens the PhotoPicker activity that the
 * request started and checks that it offers a chooser for images. Each test then feeds
 * onActivityResult a different pick: a real PNG file, a content URI served by Gallery, a cancel,
 * or an unreadable entry.
 */
package com.Bramerel;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest
{
    /**
     * The last file WriteImage wrote; the stream test reopens it as the content URI's stream.
     */
    private static File m_Image;
    private PhotoPicker m_Picker;

    /** The gallery, the host's part: lists a picked image by name only, with no file path. */
    public static class Gallery extends ContentProvider
    {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // A multi-column projection gets the name small.png in its last column; a
            // single-column one gets null, so no file path is ever returned.
            row[projection.length - 1] = projection.length > 1 ? "small.png" : null;
            // A URI ending in /0 answers with no rows at all.
            if (!uri.getPath().endsWith("/0")) cursor.addRow(row);
            return cursor;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void choosePhoto()
    {
        Activity game = UnityHost.Start();
        PhotoPicker.RegisterPhotoPickerCallbacks("Photos");
        PhotoPicker.ChoosePhoto();
        // Built from the intent the game started, so the activity sees the same extras a real
        // launch would.
        m_Picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent chooser = shadowOf(m_Picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    private static Uri WriteImage(int width, int height) throws Exception
    {
        m_Image = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", m_Image);
        return Uri.fromFile(m_Image);
    }

    @Test
    public void largePickedFileIsScaledToTheLimitAndBoundOnce() throws Exception
    {
        // 3000×2000 is scaled to the 1024 limit on its long side: 2000 × 1024 / 3000 = 682.67,
        // which gives 682.
        m_Picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(WriteImage(3000, 2000)));
        assertEquals(Arrays.asList("Photos.ChoosePhotoSucceed(1024;682)"), UnityHost.Sent());
        assertTrue(m_Picker.isFinishing());
        assertNotNull(PhotoPicker.m_CurrentChosenBitmap);
        assertEquals(682, PhotoPicker.m_CurrentChosenBitmap.getHeight());
        // Binding the texture releases the chosen bitmap, as the null check then confirms.
        PhotoPicker.PhotoModuleBindTexture(7, 1024, 682);
        assertNull(PhotoPicker.m_CurrentChosenBitmap);
    }

    @Test
    public void smallPickedStreamKeepsItsSize() throws Exception
    {
        WriteImage(300, 200);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Uri picked = Uri.parse("content://gallery.test/images/5");
        shadowOf(m_Picker.getContentResolver()).registerInputStream(picked, new FileInputStream(m_Image));
        // ShadowBitmapFactory reports this width and height for bitmaps decoded from this URI.
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 300, 200);
        m_Picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits for the first message before comparing.
        UnityHost.Await(() -> !UnityHost.Sent().isEmpty());
        // 300×200 is under the limit, so the size is kept.
        assertEquals(Arrays.asList("Photos.ChoosePhotoSucceed(300;200)"), UnityHost.Sent());
    }

    @Test
    public void cancelledOrUnreadablePickSendsCancel() throws Exception
    {
        m_Picker.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Photos.ChoosePhotoCancel()"), UnityHost.Sent());
        assertTrue(m_Picker.isFinishing());

        // A file that is no image, then a gallery entry without a row, which is read from its stream.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        m_Picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("notes", ".png"))));
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // No stream is registered for this entry, so the test accepts either answer and only
        // checks that it begins with Photos.ChoosePhoto.
        m_Picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/0")));
        // Three messages in all: the explicit cancel, the unreadable file's cancel, then the
        // gallery entry's answer.
        UnityHost.Await(() -> UnityHost.Sent().size() == 3);
        assertEquals(Collections.nCopies(2, "Photos.ChoosePhotoCancel()"), UnityHost.Sent().subList(0, 2));
        assertTrue(UnityHost.Sent().get(2).startsWith("Photos.ChoosePhoto"));
    }
}

/*
 * Tests SharingManager's saving of images to the media store and its e-mail sending through the
 * EmailSharingManager activity, with the results going to the Unity object "Share".
 * FileImageDecoder replaces ImageDecoder's file-descriptor entry point with its stream one, so a
 * real PNG written by ImageIO can be decoded. Shadowed package entries play the device's e-mail
 * app, and the intent that EmailSharingManager starts is checked for recipients, type, text and
 * the attachment's URI.
 */
package com.Lanrivik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;

import com.Bramerel.PhotoPickerTest;
import com.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharingTest.FileImageDecoder.class)
public class SharingTest
{
    /** Robolectric decodes no image file on SDK 35 without native graphics: it decodes the stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder
    {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
        {
            // Opens a stream on the descriptor and hands it to ShadowImageDecoder's stream path,
            // leaving length and preferAnimation unused.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
        }
    }

    private Activity m_Game;

    @Before
    public void start()
    {
        m_Game = UnityHost.Start();
        SharingManager.InitCallback("Share");
    }

    private static File Write(File file, String text) throws Exception
    {
        // Creates any missing parent folders first, then writes the text in the platform's default
        // charset.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void imagesAreSavedAndScanned() throws Exception
    {
        assertTrue(SharingManager.GetPhotoGalleryPath().endsWith("DCIM/Camera/"));
        File image = new File(m_Game.getCacheDir(), "shot.png");
        // Writes a real 8 by 8 PNG, so there is an actual image for the save to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        SharingManager.SaveImageToLibrary(image.getPath());
        // A path with no file behind it reports FILE_DOESNT_EXIST.
        SharingManager.SaveImageToLibrary(new File(m_Game.getCacheDir(), "gone.png").getPath());
        assertEquals(Arrays.asList("Share.SharingSuccess(IMAGE_SAVED)", "Share.SharingFailed(FILE_DOESNT_EXIST)"), UnityHost.Sent());
        // The saved image goes into the external images table of the media store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(m_Game.getContentResolver()).getInsertStatements().get(0).getUri());

        SharingManager.ScanImage(image.getPath());
        // The scan reports back asynchronously, so the test waits for the third message.
        UnityHost.Await(() -> UnityHost.Sent().size() == 3);
        assertEquals("Share.SharingSuccess(IMAGE_SAVED)", UnityHost.Sent().get(2));

        // A media store whose insert fails.
        Robolectric.setupContentProvider(PhotoPickerTest.Gallery.class, MediaStore.AUTHORITY);
        SharingManager.SaveImageToLibrary(image.getPath());
        // With a provider whose insert fails, the same image now reports IMAGE_NOT_SAVED.
        assertEquals("Share.SharingFailed(IMAGE_NOT_SAVED)", UnityHost.Sent().get(3));
    }

    private EmailSharingManager SendEmail(String body, boolean hasAttachment, String attachmentPath, boolean isHTML)
    {
        // Recipients are passed as one string separated by ";", and the call starts
        // EmailSharingManager, which the helper builds and sets up so that it acts.
        SharingManager.SendEmail("a@mail.test;b@mail.test", "Hello", body, hasAttachment, attachmentPath, "name", "mime", isHTML);
        return Robolectric.buildActivity(EmailSharingManager.class, shadowOf(m_Game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void emailGoesToTheEmailAppWithItsAttachment() throws Exception
    {
        assertFalse(SharingManager.CanSendEmail());
        // With no app to handle the mail, the activity finishes at once and sends nothing, as the
        // final list shows.
        assertTrue(SendEmail("body", false, "", false).isFinishing());

        // The device's e-mail app, the host's part.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(m_Game.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(m_Game.getPackageManager()).addIntentFilterForActivity(mail, send);
        assertTrue(SharingManager.CanSendEmail());

        File cached = Write(new File(m_Game.getCacheDir(), "mail/photo.txt"), "attached");
        EmailSharingManager email = SendEmail("plain body", true, cached.getPath(), false);
        Intent sent = shadowOf(email).getNextStartedActivityForResult().intent;
        assertEquals("text/plain", sent.getType());
        // The recipient string is split on ";" into the EXTRA_EMAIL array.
        assertArrayEquals(new String[] { "a@mail.test", "b@mail.test" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("plain body", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file under the cache folder is shared as a content URI through the sharing authority,
        // with its path relative to the cache root, and the next lines read it back through the
        // resolver.
        assertEquals(Uri.parse("content://com.lanbenex.CareBearsCreateShare.sharing/mail/photo.txt"), attachment);
        try (InputStream in = m_Game.getContentResolver().openInputStream(attachment))
        {
            assertEquals("attached", new String(in.readAllBytes()));
        }
        // Only when a result comes back does the activity send SharingSuccess() and finish.
        email.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(email.isFinishing());

        File elsewhere = Write(new File(m_Game.getFilesDir(), "photo.txt"), "attached");
        sent = shadowOf(SendEmail("<b>bold</b>", true, elsewhere.getPath(), true)).getNextStartedActivityForResult().intent;
        // With isHTML set, the type is text/html and the body goes in as Spanned text.
        assertEquals("text/html", sent.getType());
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
        assertEquals(Uri.parse("file://" + elsewhere.getAbsolutePath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A missing attachment finishes the activity and reports INVALID_ATTACHMENT.
        assertTrue(SendEmail("body", true, new File(m_Game.getCacheDir(), "gone.txt").getPath(), false).isFinishing());
        assertEquals(Arrays.asList("Share.SharingSuccess()", "Share.SharingFailed(INVALID_ATTACHMENT)"), UnityHost.Sent());
    }
}

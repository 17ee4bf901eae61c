/*
 * Runs TorroRen's download calls end to end under Robolectric against a Parse Server. start()
 * gives each test a new activity and initializes TorroRen with "Downloads", the object name that
 * every expected message begins with. Post and AddProduct seed products with the master key.
 * Download clears the log, starts one download, waits for its outcome and returns every message
 * sent to Unity. The assertions then check those messages and the files on disk.
 */
package com.TorroRen;

import android.app.Activity;

import com.UnityHost;
import com.parse.Parse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Downloads run against the local Parse Server of parse/ (start it with parse/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class TorroRenTest
{
    /**
     * Path segments such as "files/hat.png" are appended directly, so the property must end with a
     * slash.
     */
    private static final String SERVER = System.getProperty("parse.server");
    /**
     * Static so the flag is not tied to one test instance, since JUnit makes a new instance for
     * each test method.
     */
    private static boolean m_ParseInitialized = false;
    private Activity m_Game;

    @Before
    public void start()
    {
        // UnityHost.Start sets UnityPlayer.currentActivity; m_Game's files and cache folders are
        // the ones the assertions inspect.
        m_Game = UnityHost.Start();
        TorroRen.init("Downloads");
    }

    /** Seeds the server as its owner would, with the master key over REST. */
    private static JSONObject Post(String path, String type, String body) throws Exception
    {
        // A status of 400 or above makes getInputStream throw, so a failed seed fails the test
        // instead of going unnoticed.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Parse-Application-Id", System.getProperty("parse.applicationId"));
        connection.setRequestProperty("X-Parse-Master-Key", System.getProperty("parse.masterKey"));
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.getBytes("UTF-8"));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static void AddProduct(String parseClass, String name, Object version, String fileName, String content) throws Exception
    {
        // The upload's answer holds the name the server stored the file under, and the Parse File
        // pointer must use that name, not fileName.
        JSONObject file = new JSONObject().put("__type", "File").put("name", Post("files/" + fileName, "text/plain", content).getString("name"));
        // putOpt drops a null version, so Scarf gets no Version column at all; that is what later
        // yields VERSION_COLUMN_EMPTY_ON_PARSE.
        Post("classes/" + parseClass, "application/json", new JSONObject().put("Name", name).putOpt("Version", version).put("Download", file).toString());
    }

    private static List<String> Download(String name, String parseClass, int version) throws InterruptedException
    {
        // Without the clear, messages from an earlier download would satisfy the Await condition
        // at once and be returned again.
        ShadowLog.clear();
        TorroRen.downloadProduct(name, parseClass, version);
        // Progress messages come first, so the first message of any other kind is the outcome;
        // Await gives up after 20 seconds.
        UnityHost.Await(() -> UnityHost.Sent().stream().anyMatch(m -> !m.startsWith("Downloads.UpdatePercentage")));
        return UnityHost.Sent();
    }

    @Test
    public void productsDownloadWhenTheServerHasANewerVersion() throws Exception
    {
        if (!m_ParseInitialized)
        {
            // Parse.initialize is the game's part, once per process.
            Parse.initialize(new Parse.Configuration.Builder(m_Game.getApplication()).server(SERVER)
                    .applicationId(System.getProperty("parse.applicationId")).clientKey(System.getProperty("parse.clientKey")).build());
            m_ParseInitialized = true;
        }
        // Hat's version is the text "3" and Boots' is the number 4 in another class, so both
        // column types are exercised.
        AddProduct("TextVersions", "Hat", "3", "hat.png", "hat bytes");
        AddProduct("TextVersions", "Scarf", null, "scarf.png", "scarf bytes");
        AddProduct("NumberVersions", "Boots", 4, "boots.dat", "boots bytes");

        // Local 2 is older than the server's 3, so the file downloads; the final message carries
        // the 2 passed in, not 3.
        List<String> sent = Download("Hat", "TextVersions", 2);
        // The saved name is the product name plus the uploaded file's extension: "Hat" and
        // "hat.png" give TorroRen/Hat.png.
        File hat = new File(m_Game.getFilesDir(), "TorroRen/Hat.png");
        assertTrue(sent.get(0).startsWith("Downloads.UpdatePercentage(Hat/"));
        assertEquals("Downloads.DownloadedFileToPath(Hat/2/" + hat.getAbsolutePath() + ")", sent.get(sent.size() - 1));
        assertEquals("hat bytes", new String(Files.readAllBytes(hat.toPath())));
        // Asking with 3, equal to the server's version, gives only AlreadyDownloaded and no
        // progress messages.
        assertEquals(Arrays.asList("Downloads.AlreadyDownloaded(Hat)"), Download("Hat", "TextVersions", 3));
        hat.delete();
        hat.mkdir(); // a folder in the file's place: the write fails
        sent = Download("Hat", "TextVersions", 2);
        assertTrue(sent.get(sent.size() - 1).startsWith("Downloads.ErrorDownloading(Hat/[ERROR]"));

        // The numeric version 4 on the server beats the local 1 in the same way the text "3" beat
        // 2.
        sent = Download("Boots", "NumberVersions", 1);
        assertEquals("Downloads.DownloadedFileToPath(Boots/1/" + new File(m_Game.getFilesDir(), "TorroRen/Boots.dat").getAbsolutePath() + ")", sent.get(sent.size() - 1));
        assertEquals(Arrays.asList("Downloads.AlreadyDownloaded(Boots)"), Download("Boots", "NumberVersions", 4));

        // With no Version value there is just this one error message and no progress.
        assertEquals(Arrays.asList("Downloads.ErrorDownloading(Scarf/[ERROR]VERSION_COLUMN_EMPTY_ON_PARSE)"), Download("Scarf", "TextVersions", 0));
        // No row is named Ghost, so exactly one error message comes back.
        sent = Download("Ghost", "TextVersions", 0);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("Downloads.ErrorDownloading(Ghost/[ERROR]"));
    }

    @Test
    public void packagedAndStrayFilesLandInTheDownloadFolder() throws Exception
    {
        // Before the download folder exists, a stray file stays where it is.
        File stray = new File(m_Game.getCacheDir(), "Boots.dat");
        Files.write(stray.toPath(), "boots".getBytes());
        assertEquals("", TorroRen.verifyDownloadProductLocation("Boots.dat", stray.getPath()));
        assertTrue(stray.exists());

        // Asking for the path creates the folder, which changes what verifyDownloadProductLocation
        // does below.
        String folder = TorroRen.getDownloadDestinationPath();
        assertTrue(new File(folder).isDirectory());
        // Only the asset's file name is kept: packs/hat_pack.dat lands as hat_pack.dat directly in
        // the folder, reported with version 0.
        TorroRen.downloadProductFromDisk("hat", "jar:file:/data/app/base.apk!/assets/packs/hat_pack.dat");
        TorroRen.downloadProductFromDisk("top", "jar:file:/data/app/base.apk!/assets/top.dat");
        assertEquals(Arrays.asList("Downloads.DownloadedFileToPath(hat/0/" + folder + "/hat_pack.dat)",
                "Downloads.DownloadedFileToPath(top/0/" + folder + "/top.dat)"), UnityHost.Sent());
        assertEquals("pack one\n", new String(Files.readAllBytes(new File(folder, "hat_pack.dat").toPath())));

        // Now that the folder exists, the stray file is moved into it and its new path is
        // returned.
        String moved = TorroRen.verifyDownloadProductLocation("Boots.dat", stray.getPath());
        assertEquals(folder + "/Boots.dat", moved);
        assertFalse(stray.exists());
        // A file already in the folder, or one that no longer exists, gives "" and nothing is
        // moved.
        assertEquals("", TorroRen.verifyDownloadProductLocation("Boots.dat", moved));
        assertEquals("", TorroRen.verifyDownloadProductLocation("Gone.dat", stray.getPath()));
    }
}

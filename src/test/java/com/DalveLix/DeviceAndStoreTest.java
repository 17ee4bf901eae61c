/*
 * Tests, under Robolectric, the device and app facts that Utils reports, the forwarding of
 * connectivity broadcasts to Unity, how OpenStore chooses between the store link and the web URL,
 * and the copying of packaged files to disk. Each test works through m_Game, the activity from
 * UnityHost.Start(). Shadows on that activity's package manager and application set what Utils
 * sees and record which activities it starts. A real local HTTP server and a closed port let
 * OpenStore meet both a URL that answers and one that refuses.
 */
package com.DalveLix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.DalveLix.NetworkReachability.NetworkReachability;
import com.DalveLix.Utils.Utils;
import com.UnityHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndStoreTest
{
    private Activity m_Game;

    @Before
    public void start()
    {
        m_Game = UnityHost.Start();
    }

    @Test
    public void appAndDeviceFacts()
    {
        assertEquals("Create and Share", Utils.GetApplicationName());
        assertEquals("1.0", Utils.GetApplicationVersion());

        // The feature is switched off and then on, so the result has to follow the package
        // manager's feature flag and cannot be a fixed answer.
        shadowOf(m_Game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        assertFalse(Utils.DeviceHasMicrophone());
        shadowOf(m_Game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        assertTrue(Utils.DeviceHasMicrophone());

        ((AudioManager) m_Game.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The music stream's raw index of 6 is expected back unchanged, so GetDeviceVolume reports
        // STREAM_MUSIC as a level and not as a fraction of the maximum.
        assertEquals(6, Utils.GetDeviceVolume());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(m_Game.getPackageManager()).installPackage(other);
        // Only the package installed through the shadow counts as present, and a name that was
        // never installed must give false.
        assertTrue(Utils.IsAppInstalled("com.example.other"));
        assertFalse(Utils.IsAppInstalled("com.example.missing"));
    }

    @Test
    public void connectivityBroadcastsReachUnity()
    {
        // Messages go to the Unity object named here, which is why each expected message starts
        // with "Net.".
        NetworkReachability.InitializeReachabilityWrapper("Net");
        UnityHost.Sent();
        // EXTRA_NO_CONNECTIVITY set to true must be reported as unreachable.
        m_Game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // A connectivity intent with no extra at all must be reported as reachable, so a missing
        // extra is taken as connected.
        m_Game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList("Net.InternetIsReachableCallback(false)", "Net.InternetIsReachableCallback(true)"), UnityHost.Sent());
    }

    private Intent NextStarted()
    {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch,
        // and it gives null when nothing was started.
        return shadowOf(m_Game.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storeOpensOnlyWhenTheUrlAnswers() throws Exception
    {
        // Binding to port 0 lets the system pick a free port, which getAddress() reads back on the
        // next lines.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with no body, since a length of -1 means an empty response.
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
        int closedPort;
        // The socket only reserves a free port number and is closed when this block ends, so
        // nothing listens on closedPort and a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }

        // Without a store app the url itself is opened.
        Utils.OpenStore("market://details?id=com.example.game", url);
        assertEquals(Uri.parse(url), NextStarted().getData());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        // The resolver is registered for the decoded market URI only.
        shadowOf(m_Game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")), store);
        // The store link is passed percent-encoded here, yet the launched intent carries the
        // decoded form, so OpenStore decodes it before building the intent, and that is how the
        // resolver above matches.
        Utils.OpenStore("market://details%3Fid%3Dcom.example.game", url);
        assertEquals(Uri.parse("market://details?id=com.example.game"), NextStarted().getData());

        Utils.OpenStore("market://details?id=com.example.game", "http://127.0.0.1:" + closedPort + "/app");
        // A store app can be resolved here, yet nothing starts when the URL refuses the
        // connection, so the URL's answer gates both choices.
        assertNull(NextStarted());
        server.stop(0);
    }

    @Test
    public void packagedFilesAreCopiedToDisk() throws Exception
    {
        File dest = new File(m_Game.getCacheDir(), "copies/new");
        // The destination folder copies/new is not created by the test, so the copy must create
        // it, and it returns the absolute path of the file named after the packaged file.
        String copied = Utils.MoveFileFromApkToDisk("hat", "jar:file:/data/app/base.apk!/assets/packs/hat_pack.dat", dest.getPath());
        assertEquals(new File(dest, "hat_pack.dat").getAbsolutePath(), copied);
        assertEquals("pack one\n", new String(Files.readAllBytes(new File(copied).toPath())));
        // The same asset path under the name "boots" copies nothing and returns an empty string,
        // while "hat" succeeds, so the first argument has to agree with the packaged file.
        assertEquals("", Utils.MoveFileFromApkToDisk("boots", "jar:file:/data/app/base.apk!/assets/packs/hat_pack.dat", dest.getPath()));
        // An asset at the root of assets/ is copied as well.
        assertEquals(new File(dest, "top.dat").getAbsolutePath(), Utils.MoveFileFromApkToDisk("top", "jar:file:/data/app/base.apk!/assets/top.dat", dest.getPath()));

        File obb = new File(m_Game.getCacheDir(), "main.obb");
        // Builds a small OBB as a zip whose single entry sits under assets/, the folder that the
        // jar URL below points into.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
        {
            zip.putNextEntry(new ZipEntry("assets/level.dat"));
            zip.write("level one".getBytes());
        }
        // Unlike the APK call, the OBB call takes the file name first and the jar URL of its
        // folder inside the zip second.
        copied = Utils.MoveFileFromObbToDisk("level.dat", "jar:file:" + obb.getAbsolutePath() + "!/assets/", dest.getPath());
        assertEquals(new File(dest, "level.dat").getAbsolutePath(), copied);
        assertEquals("level one", new String(Files.readAllBytes(new File(copied).toPath())));
    }
}

/*
 * Static helpers for Unity: the app's name and version, a modal spinner, microphone and volume
 * queries, an installed-app check, opening a store link with a web fallback, and copying a file
 * packed in the APK assets or an OBB to a disk folder. The spinner uses one static SpinnerDialog:
 * ShowSpinner(true) creates and posts a new one to the UI thread, and ShowSpinner(false) dismisses
 * the latest. run() and Dismiss() are synchronized around m_Dismissed, so hiding before the dialog
 * exists still works. Both copy methods share GetDestinationPath and CopyFile and return the
 * written file's absolute path, or "" on failure.
 */
package com.DalveLix.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Utils
{
    /**
     * Holds only the most recent spinner. A second ShowSpinner(true) replaces this reference, so
     * ShowSpinner(false) reaches only the newest dialog.
     */
    private static SpinnerDialog m_SpinnerDialog = null;

    private static class SpinnerDialog implements Runnable
    {
        ProgressDialog m_ProgressDialog = null;
        public String m_CallbackObjectName;
        boolean m_UseOverlay = true;
        boolean m_Dismissed = false;

        public SpinnerDialog(boolean useOverlay)
        {
            m_UseOverlay = useOverlay;
        }

        /**
         * Synchronized with Dismiss. A Dismiss from another thread either sets m_Dismissed before
         * this runs, so nothing is shown, or runs after m_ProgressDialog is assigned and closes
         * it.
         */
        public synchronized void run()
        {
            if(m_Dismissed)
            {
                return;
            }
            m_ProgressDialog = new ProgressDialog(UnityPlayer.currentActivity);
            // Touches outside the dialog do not close it. The key listener below consumes the back
            // key, sends SpinnerCancel to the callback object if one is set, and leaves the dialog
            // open. Other keys pass through.
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if(m_CallbackObjectName != null)
                        {
                            UnityPlayer.UnitySendMessage(m_CallbackObjectName,"SpinnerCancel","");
                        }
                        return true;
                    }
                    return false;
                }
            });

            if(!m_UseOverlay)
            {
                // Without an overlay the dim flag is cleared, so the scene behind stays
                // undarkened.
                m_ProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            m_ProgressDialog.show();

            return;
        }

        /**
         * Can run before run() has created the dialog, in which case run() then shows nothing.
         */
        public synchronized void Dismiss()
        {
            m_Dismissed = true;
            if(m_ProgressDialog != null)
            {
                m_ProgressDialog.dismiss();
            }
            return;
        }
    }

    public static String GetApplicationName()
    {
        // Resolves the application label from its string resource id.
        int stringId = UnityPlayer.currentActivity.getApplicationInfo().labelRes;
        return UnityPlayer.currentActivity.getString(stringId);
    }
    public static String GetApplicationVersion()
    {
        // Stays "" if the package lookup throws.
        String versionName = "";
        try
        {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void ShowSpinner(boolean show, boolean useOverlay, String callbackObjectName)
    {
        if(show)
        {
            m_SpinnerDialog = new SpinnerDialog(useOverlay);
            m_SpinnerDialog.m_CallbackObjectName = callbackObjectName;
            UnityPlayer.currentActivity.runOnUiThread(m_SpinnerDialog);
        }
        else
        {
            if(m_SpinnerDialog != null)
            {
                m_SpinnerDialog.Dismiss();
            }
        }
    }

    public static boolean DeviceHasMicrophone()
    {
        return UnityPlayer.currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public static int GetDeviceVolume()
    {
        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean IsAppInstalled(String packageName)
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        boolean isInstalled = false;
        try
        {
            // The lookup succeeds only for an installed package. NameNotFoundException is read as
            // not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static void OpenStore(String uri,String url)
    {
        // Both arguments are URL-decoded. The connectivity check below uses the raw url, while the
        // browser fallback opens the decoded one.
        uri = Uri.decode(uri);
        String unescapedUrl = Uri.decode(url);

        // Activities are started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK on each intent.
        Context currentContext = UnityPlayer.currentActivity.getApplicationContext();

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When some activity handles the uri, a request to url must succeed first. Any failure
            // while opening or reading it returns without starting anything.
            if(IsIntentSafe(intent))
            {
                URL Url = new URL(url);
                HttpURLConnection urlConnection = null;
                try
                {
                    urlConnection = (HttpURLConnection) Url.openConnection();
                    urlConnection.getInputStream();
                }
                catch(Exception ex)
                {
                    return;
                }
                finally
                {
                    urlConnection.disconnect();
                }
                currentContext.startActivity(intent);
            }
            else
            {
                // With no handler for the uri, the decoded web url is opened instead.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(unescapedUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                currentContext.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean IsIntentSafe(Intent intent)
    {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // True when at least one activity resolves the intent.
        return activities.size() > 0;
    }

    /**
     * Copies the first asset whose name contains fileName to the destination folder. The folder
     * comes from a jar URL into the APK's assets, so fileName "a.png" also matches "data.png.bak".
     * Returns the copied file's path or "".
     */
    public static String MoveFileFromApkToDisk(String fileName,String filePath,String destinationAbsolutePath)
    {
        String finalPath = ""; // "Path/ToMyFiles.file.filetype"

        if(filePath.startsWith("jar") && filePath.contains(".apk!/assets"))
        {
            // For ".../x.apk!/assets/a/b/file", takes "a/b", the folder between /assets/ and the
            // last slash; for ".../x.apk!/assets/file", "", the assets root.
            int assetPathStart = filePath.indexOf("/assets/") + "/assets/".length();
            // Math.max keeps the end index at or after the start, so substring does not throw when
            // the last slash is the one closing "/assets/".
            String assetPath = filePath.substring(assetPathStart,Math.max(assetPathStart,filePath.lastIndexOf("/")));
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();

            String[] files = null;
            boolean error = false;
            try
            {
                // On IOException, files stays null and the error flag skips the loop.
                files = assetManager.list(assetPath);
            }
            catch (IOException e)
            {
                error = true;
                Log.e("TorroRen", "downloadProductFromDisk - ", e);
            }
            if(!error)
            {
                for (String filename : files)
                {
                    if(filename.contains(fileName))
                    {
                        OutputStream out = null;
                        InputStream in = null;
                        try
                        {
                            in = assetManager.open(assetPath.isEmpty() ? filename : String.format("%s%s%s", assetPath, File.separator,filename));

                            File outFile = new File(GetDestinationPath(destinationAbsolutePath), filename);
                            finalPath = outFile.getAbsolutePath();

                            // On an IOException the streams are left open, finalPath is cleared
                            // and the loop tries the next match.
                            out = new FileOutputStream(outFile);

                            CopyFile(in, out);

                            in.close();
                            out.flush();
                            out.close();
                            return finalPath;
                        }
                        catch (IOException e)
                        {
                            finalPath = "";
                            Log.e("tag", "downloadProductFromDisk - ", e);
                        }
                    }
                }
            }
        }

        return finalPath;
    }

    public static String MoveFileFromObbToDisk(String fileName,String filePath,String destinationAbsolutePath)
    {
        String finalPath = ""; // "Path/ToMyFiles.file.filetype"

        try
        {
            if(filePath.startsWith("jar") && filePath.contains(".obb!/assets"))
            {
                // filePath must end with a separator, for example ".../main.obb!/assets/" +
                // "x.bin", so the concatenation names an entry inside the OBB archive that
                // openStream can read.
                URL url = new URL(filePath + fileName) ;
                InputStream in = url.openStream();

                File outFile = new File(GetDestinationPath(destinationAbsolutePath), fileName);

                // Set before copying; a failed copy clears it again.
                finalPath = outFile.getAbsolutePath();

                OutputStream out = new FileOutputStream(outFile);

                CopyFile(in, out);

                in.close();
                out.flush();
                out.close();
            }
        }
        catch (IOException e)
        {
            finalPath = "";
            Log.e("tag", "MoveFileFromObbToDisk - " + e.getMessage());
        }

        return finalPath;
    }

    /**
     * Returns the folder's absolute path if it exists or if mkdirs creates it with any missing
     * parents; otherwise returns "".
     */
    private static String GetDestinationPath(String destinationAbsolutePath)
    {
        File f = new File(destinationAbsolutePath);
        boolean success = false;
        String returnPath = "";
        if(f.exists())
        {
            returnPath = f.getAbsolutePath();
        }
        else
        {
            success = f.mkdirs();
            if(success)
            {
                returnPath = f.getAbsolutePath();
            }
        }
        return returnPath;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time.
     * Both streams are left open for the caller to close.
     */
    private static void CopyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        return;
    }
}

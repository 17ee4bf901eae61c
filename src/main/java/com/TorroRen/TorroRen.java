/*
 * Fetches product files either from a Parse class or from the APK's bundled assets, and stores
 * them under the app's private files folder. Progress, results and errors go back to Unity through
 * UnitySendMessage. Each message goes to the GameObject whose name init stored. The Parse path
 * runs as a chain of background callbacks: a query by Name, a version check, a data download with
 * progress, then saveFile. init must run before any other call, because getDirectoryToSaveFile
 * dereferences m_AppContext. A success message has the form "name/version/path" and an error
 * message has the form "name/[ERROR]info".
 */
package com.TorroRen;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ProgressCallback;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TorroRen
{
	/**
	 * Appended directly to the files-dir path, so the leading slash supplies the separator.
	 */
	private static final String TORROREN_FOLDER_NAME = "/TorroRen";

	private static final String TAG = "TorroRen";

	private static final char EXTENSION_SEPARATOR = '.';

	/**
	 * Target GameObject name for every UnitySendMessage call; empty until init.
	 */
	private static String m_Caller = "";
	/**
	 * Stays null until init, and getDirectoryToSaveFile throws NullPointerException while it is.
	 */
	private static Context m_AppContext = null;

	public static void init(String caller)
	{
		m_Caller = caller;
		m_AppContext = UnityPlayer.currentActivity.getApplicationContext();
	}

	/**
	 * Returns immediately; outcomes arrive later on Parse callbacks. The version argument is the
	 * one the caller already holds, and only the first object whose Name matches is used.
	 */
	public static void downloadProduct(final String productName, String parseClassName, final int version)
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery(parseClassName);
		query.whereEqualTo("Name", productName);

		query.getFirstInBackground(new GetCallback<ParseObject>()
		{
			@Override
			public void done(ParseObject object, ParseException e)
			{
				if (e == null)
				{
					objectWasRetrievedSuccessfully(object, productName, version);
				}
				else
				{
					String errorMessage = getFormattedErrorMessage(productName, e.getMessage());
					UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", errorMessage);
				}
			}
		});
	}

	/**
	 * A path outside the APK assets skips copying and still reports success, as "name/0/" with an
	 * empty path.
	 */
	public static void downloadProductFromDisk(String productName, String localDownloadPath)
	{
		boolean error = false;

		String errorInfo = "";
		String finalPath = "";

		if (localDownloadPath.startsWith("jar") && localDownloadPath.contains(".apk!/assets"))
		{
			// The 8 skips the length of "/assets/". The result is the asset folder without the
			// file name; e.g. "jar:file:/a.apk!/assets/pack/x.bundle" gives "pack", and
			// "jar:file:/a.apk!/assets/x.bundle" gives "", the assets root.
			int assetPathStart = localDownloadPath.indexOf("/assets/") + 8;
			String assetPath = localDownloadPath.substring(assetPathStart,
					Math.max(assetPathStart, localDownloadPath.lastIndexOf("/")));

			AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
			String[] files = null;

			try
			{
				files = assetManager.list(assetPath);
			}
			catch (IOException e1)
			{
				error = true;
				errorInfo = "Failed to get asset file list.";
				Log.e(TAG, "downloadProductFromDisk - " + errorInfo, e1);
			}

			if (!error)
			{
				// Matching is by substring, so product "car" matches "racecar.bundle". The break
				// keeps only the first successful copy. If no file matches, finalPath stays empty
				// and success is still reported.
				for (String filename : files)
				{
					if (filename.contains(productName))
					{
						InputStream in = null;
						OutputStream out = null;

						try
						{
							in = assetManager.open(assetPath.isEmpty() ? filename : String.format("%s%s%s", assetPath, File.separator, filename));

							File outFile = new File(getDownloadDestinationPath(), filename);
							finalPath = outFile.getAbsolutePath();
							out = new FileOutputStream(outFile);
							copyFile(in, out);
							in.close();
							out.flush();
							out.close();

							break;
						}
						catch (IOException e)
						{
							// The loop goes on to later matches after a failure, but error stays
							// true, so the outcome is still an error message.
							error = true;
							errorInfo = "Failed to copy asset file: " + filename;

							Log.e("tag", "downloadProductFromDisk - " + errorInfo, e);
						}
					}
				}
			}
		}

		if (!error)
		{
			// Disk copies always report version 0.
			String returnString = String.format("%s/%d/%s", productName, 0, finalPath);
			UnityPlayer.UnitySendMessage(m_Caller, "DownloadedFileToPath", returnString);
		}
		else
		{
			String errorMessage = getFormattedErrorMessage(productName, errorInfo);
			UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", errorMessage);
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; the caller owns and closes both streams.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Moves the file at productPath to <filesDir>/TorroRen/<productName>, with no extension added,
	 * unless it is already there.
	 */
	public static String verifyDownloadProductLocation(String productName, String productPath)
	{
		String newPath = "";

		String downloadedProductPath = String.format("%s%s%s", getDirectoryToSaveFile(), File.separator, productName);

		File downloadedProductFile = new File(downloadedProductPath);

		// All three checks must pass. The path comparison is an exact string match, so the same
		// file spelled differently counts as not in place.
		if (downloadedProductFile.exists() && downloadedProductFile.getParentFile().isDirectory()
				&& downloadedProductPath.equals(productPath))
		{
			Log.d(TAG, "--- verifyDownloadProductLocation() - downloaded product exists!");
		}
		else
		{
			Log.d(TAG, "--- verifyDownloadProductLocation() - downloaded product does not exist!");

			File currentProductFile = new File(productPath);

			if (currentProductFile.exists() && currentProductFile.isFile())
			{
				// A failed rename, e.g. into a folder that does not exist yet, leaves the source
				// where it is. After a rename the source no longer exists, so deleteFile does nothing.
				if (moveFileTo(currentProductFile, downloadedProductFile))
				{
					deleteFile(currentProductFile);
					newPath = downloadedProductPath;
				}
			}
		}

		// An empty string means nothing was moved, because the product was already in place, the
		// source file was missing or the rename failed.
		return newPath;
	}

	/**
	 * Creates the TorroRen folder when missing; returns an empty string if mkdirs fails.
	 */
	public static String getDownloadDestinationPath()
	{
		String path = getDirectoryToSaveFile();
		File pathFile = new File(path);
		String returnPath = "";

		if (pathFile.exists())
		{
			returnPath = pathFile.getAbsolutePath();
		}
		else
		{
			boolean success = pathFile.mkdirs();

			if (success)
			{
				returnPath = pathFile.getAbsolutePath();
			}
		}

		return returnPath;
	}

	/**********************************************************************************************************
	 * 
	 * PRIVATE METHODS
	 * 
	 ***********************************************************************************************************/

	private static void objectWasRetrievedSuccessfully(ParseObject product, String productName, int version)
	{
		// When no update is needed, shouldUpdateCurrentProduct has already sent the Unity message.
		if (shouldUpdateCurrentProduct(product, productName, version))
		{
			downloadFile(product, productName, version);
		}
	}

	/**
	 * Downloads only when the server Version is strictly greater than the caller's. For example, a
	 * server value of "3" against caller 2 downloads, while against caller 3 it sends
	 * AlreadyDownloaded.
	 */
	private static boolean shouldUpdateCurrentProduct(ParseObject product, String productName, int version)
	{
		boolean shouldUpdate = true;

		if (product.containsKey("Version"))
		{
			int currentVersion;

			// Version may be stored as a string or as a number, and getString yields null for a
			// non-string value, so the numeric read is the fallback.
			String versionStr = product.getString("Version");

			if (versionStr != null)
			{
				currentVersion = Integer.parseInt(versionStr);
			}
			else
			{
				currentVersion = product.getInt("Version");
			}

			if (currentVersion <= version)
			{
				shouldUpdate = false;

				UnityPlayer.UnitySendMessage(m_Caller, "AlreadyDownloaded", productName);
			}
		}
		else
		{
			shouldUpdate = false;

			String errorMessage = getFormattedErrorMessage(productName, "VERSION_COLUMN_EMPTY_ON_PARSE");
			UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", errorMessage);
		}

		return shouldUpdate;
	}

	private static void downloadFile(ParseObject product, final String productName, final int version)
	{
		if (product.containsKey("Download"))
		{
			ParseFile file = product.getParseFile("Download");

			if (file == null)
			{
				String errorMessage = getFormattedErrorMessage(productName, "DOWNLOAD_COLUMN_EMPTY_ON_PARSE");
				UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", errorMessage);
			}
			else
			{
				// The server file name is kept only so saveFile can take its extension.
				final String fileName = file.getName();

				file.getDataInBackground(new GetDataCallback()
				{
					@Override
					public void done(byte[] data, ParseException e)
					{
						if (e == null)
						{
							saveFile(data, fileName, productName, version);
						}
						else
						{
							String errorMessage = getFormattedErrorMessage(productName, e.getMessage());
							UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", errorMessage);
						}
					}
				}, new ProgressCallback()
				{
					@Override
					public void done(Integer percentDone)
					{
						// For example, "car/45" at 45 percent.
						String progressPercentage = String.format("%s/%d", productName, percentDone);
						UnityPlayer.UnitySendMessage(m_Caller, "UpdatePercentage", progressPercentage);
					}
				});
			}
		}
	}

	private static void saveFile(byte[] bytes, String fileName, String productName, int version)
	{
		// The file is named after productName, not the server name. For example, server
		// "x_car.bundle" with product "car" saves to .../TorroRen/car.bundle.
		String filePath = String.format("%s%s%s", getDirectoryToSaveFile(), File.separator, productName);
		String fileExtension = getExtension(fileName);

		if (null != fileExtension && !fileExtension.isEmpty())
		{
			filePath = String.format("%s.%s", filePath, fileExtension);
		}

		FileOutputStream fop = null;
		String errorInfo = null;

		try
		{
			File savePathAndFile = new File(filePath);
			// createNewFile returns false if the file exists, and FileOutputStream then truncates
			// it, so an older copy is overwritten.
			savePathAndFile.getParentFile().mkdirs();
			savePathAndFile.createNewFile();

			fop = new FileOutputStream(savePathAndFile);
			fop.write(bytes);
			fop.flush();
			fop.close();
		}
		catch (FileNotFoundException e)
		{
			errorInfo = "Could not find file: " + e.getMessage();
			Log.d(TAG, errorInfo);
		}
		catch (IOException e)
		{
			errorInfo = "Could not write file: " + e.getMessage();
			Log.d(TAG, errorInfo);
		}
		finally
		{
			// Closing an already closed FileOutputStream has no effect, so the second close after
			// a normal run is harmless.
			if (fop != null)
			{
				try
				{
					fop.close();
				}
				catch (IOException e)
				{
					Log.d(TAG, "Could not write file: " + e.getMessage());
				}
			}
		}

		if (errorInfo != null)
		{
			UnityPlayer.UnitySendMessage(m_Caller, "ErrorDownloading", getFormattedErrorMessage(productName, errorInfo));
			return;
		}

		// For example, "car/3/<filesDir>/TorroRen/car.bundle".
		String returnString = String.format("%s/%d/%s", productName, version, filePath);
		UnityPlayer.UnitySendMessage(m_Caller, "DownloadedFileToPath", returnString);

	}

	private static String getFormattedErrorMessage(String productName, String error)
	{
		// For example, "car/[ERROR]Failed to get asset file list.".
		return String.format("%s/[ERROR]%s", productName, error);
	}

	private static String getDirectoryToSaveFile()
	{
		return String.format("%s%s", m_AppContext.getFilesDir().getAbsolutePath(),
				TORROREN_FOLDER_NAME);
	}

	private static void deleteFile(File file)
	{
		if (file.exists())
		{
			if (file.isDirectory())
			{
				// Children are removed first because File.delete fails on a non-empty directory.
				for (File f : file.listFiles())
					deleteFile(f);
			}

			file.delete();
		}
	}

	// Moves the file by renaming it
	private static boolean moveFileTo(File sourceFile, File destFile)
	{
		// renameTo reports failure by returning false rather than throwing.
		return sourceFile.renameTo(destFile);
	}

	private static String getExtension(String filename)
	{
		if (filename == null)
		{
			return null;
		}
		int index = indexOfExtension(filename);
		// Gives "" when there is no extension, so "readme" yields "" and "a.tar.gz" yields "gz".
		return index == -1 ? "" : filename.substring(index + 1);
	}

	private static int indexOfExtension(String filename)
	{
		if (filename == null)
		{
			return -1;
		}
		int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
		int lastSeparator = indexOfLastSeparator(filename);
		// A dot before the last separator belongs to a folder name. For "dir.v2/file" the
		// separator is at index 6 and the dot at 3, so the result is -1.
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	private static int indexOfLastSeparator(String filename)
	{
		if (filename == null)
		{
			return -1;
		}
		return filename.lastIndexOf(File.separator);
	}
}

/*
 * Keeps app data in a "local" directory placed either in internal app storage or on a removable
 * external volume, and reports the chosen paths to native code through RMJNIMethod.SetSystemPath.
 * Init must run first: it fills the path fields, creates the internal local and cloud directories,
 * and calls SetLocalPath. SetLocalPath picks the external local directory only if that directory
 * exists, so its presence on disk is the lasting switch. SetUseExtSDCard changes that switch by
 * copying the data across with copyAllFiles and then clearing the old side. Static helpers copy,
 * move and delete directory trees, and several of them leave alone any subdirectory whose path
 * contains ".db".
 */
package com.jaltara.rann;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

class RMFileSystem {
	/**
	 * First entry returned by getExternalStorageDirectories, or null when no removable volume was
	 * found; the "EXTSD:" alias resolves to it.
	 */
	private String m_sExternal = null;
	private String m_sInternal = null;
	/**
	 * Stays null without external storage; whether this directory exists on disk decides
	 * IsUsingExtSDCard.
	 */
	private String m_sExternalLocal = null;
	private String m_sInternalLocal = null;
	/**
	 * Written only by SetLocalPath, which also ensures the directory exists.
	 */
	private String m_sLocalPath = null;
	private String m_sCloudPath = null;

	private RMFrameworkActivity m_Activity;
	/**
	 * Cached asset total for "SANDBOX:"; zero means not yet computed, so an app with no assets
	 * recomputes on every call.
	 */
	private static long uiAssetSize = 0;

	RMFileSystem( RMFrameworkActivity activity )
	{
		m_Activity = activity;
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] RMFileSystem has been created.");
	}

	/**
	 * Returns false as soon as a directory cannot be made, leaving later fields null. The external
	 * local directory is not created here; only SetUseExtSDCard creates it, so a choice made
	 * earlier is picked up again by SetLocalPath.
	 */
	public boolean Init()
	{
		String[] storages = getExternalStorageDirectories();

		m_sInternal = m_Activity.getFilesDir().getAbsolutePath();
		m_sInternalLocal = m_sInternal + "/local/";

		if(!makePath(m_sInternalLocal))
		{
			return false;
		}

		if( storages.length > 0 ) {
			m_sExternal = storages[0];
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] External Storage has been found. Path: " + m_sExternal );

			// Integer division truncates to whole megabytes, e.g. 3,221,225,472 bytes logs as 3072
			// MB.
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] External Storage Size: " + GetFreeDiskSpace( m_sExternal ) / 1024 / 1024 + " MB" );

			m_sExternalLocal = m_sExternal + "/local/";

		} else {
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] External Storage is not exist.");
		}

		m_sCloudPath = m_sInternal + "/cloud/";

		if(!makePath(m_sCloudPath))
		{
			return false;
		}

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] Internal Storage Size: " + GetFreeDiskSpace( m_sInternal ) / 1024 / 1024 +" MB" );
		return SetLocalPath();
	}

	/**
	 * checkSelfPermission needs API 23, hence the annotation. When read is missing, both
	 * permissions are requested with code 1. When only write is missing, just write is requested
	 * with code 2.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void RequestExternalStoragePermissions() {
		if (m_Activity.getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			m_Activity.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		else if (m_Activity.getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			m_Activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] API23 External Storage Permission");
	}

	/**
	 * sFrom and sTo are directory prefixes joined directly to sName, so they must end with a
	 * separator; the recursive call keeps this by appending "/". A missing source counts as
	 * success. Directories are moved child by child, then the emptied source tree is removed.
	 * Files are copied through channels, then the original is deleted.
	 */
	public static boolean moveFile( String sFrom, String sName, String sTo )
	{
		// Plain string comparison, so the same directory spelled differently is not caught here.
		if( sFrom.equals( sTo ) )
			return true;

		File origin = new File( sFrom + sName );

		if( !origin.exists() )
			return true;

		if(!makePath(sTo))
		{
			return false;
		}

		File dest = new File( sTo + sName );

		if( dest.exists() )
		{
			if( dest.isDirectory() )
			{
				// deletePath with false still keeps subdirectories named with ".db" inside the old
				// destination.
				deletePath( dest, false );
			}
			else
			{
				if(!dest.delete())
				{
					return false;
				}
			}
		}

		if( origin.isDirectory() )
		{
			File[] files = origin.listFiles();

			for( File file : files )
			{
				if(!moveFile( sFrom + sName + "/", file.getName(), sTo + sName+ "/" ))
				{
					return false;
				}
			}

			deletePath( origin, false );
		}
		else
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] moveFile \"" + sName + "\" " + sFrom + "-->" + sTo);
			try( FileInputStream inputStream = new FileInputStream( sFrom + sName );
				FileOutputStream outputStream = new FileOutputStream( sTo + sName ) )
			{
				FileChannel fcinput = inputStream.getChannel();
				FileChannel fcoutput = outputStream.getChannel();
				fcinput.transferTo( 0, fcinput.size(), fcoutput );
				// Streams are closed before origin.delete so the file is no longer open when
				// removed. The extra close by try-with-resources has no effect on a closed stream.
				inputStream.close();
				outputStream.close();
				if(!origin.delete())
				{
					return false;
				}
			}
			catch( Exception e )
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR,"[FWK] [ERR] [FS] moveFile: " + e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Works like moveFile but leaves the source. makePath creates only the last path level, so
	 * each recursion level creates its own target directory. For example, copyFile("/a/", "x",
	 * "/b/") with /a/x/y.txt makes /b/, then the child call makes /b/x/ and copies y.txt. An empty
	 * directory therefore produces no destination directory.
	 */
	public static boolean copyFile( String sFrom, String sName, String sTo )
	{
		if( sFrom.equals( sTo ) )
			return true;

		File origin = new File( sFrom + sName );

		if( !origin.exists() )
			return true;

		if(!makePath(sTo))
		{
			return false;
		}

		File dest = new File( sTo + sName );

		if( dest.exists() )
		{
			if( dest.isDirectory() )
			{
				deletePath( dest, false );
			}
			else
			{
				if(!dest.delete())
				{
					return false;
				}
			}
		}

		if( origin.isDirectory() )
		{
			String sLowerPath = origin.getAbsolutePath();
			sLowerPath = sLowerPath.toLowerCase();
			// Directories with ".db" in their path are not copied
			if( !sLowerPath.contains(".db") )
			{
				File[] files = origin.listFiles();

				for( File file : files )
				{
					if(!copyFile( sFrom + sName + "/", file.getName(), sTo + sName+ "/" ))
					{
						return false;
					}
				}
			}
		}
		else
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] copyFile \"" + sName + "\" " + sFrom + "-->" + sTo);
			try( FileInputStream inputStream = new FileInputStream( sFrom + sName );
				FileOutputStream outputStream = new FileOutputStream( sTo + sName ) )
			{
				FileChannel fcinput = inputStream.getChannel();
				FileChannel fcoutput = outputStream.getChannel();
				fcinput.transferTo( 0, fcinput.size(), fcoutput );
				inputStream.close();
				outputStream.close();
			}
			catch( Exception e )
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [ERR] [FS] moveFile: " + e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Wipes the destination completely, with no ".db" exception, and recreates it with a single
	 * mkdir. Sizes are only logged; unlike copyAllFiles there is no space check. Entries are moved
	 * in listing order and the loop stops at the first failure, leaving some already moved. The
	 * source is removed only when every entry moved.
	 */
	public boolean moveAllFiles( String sFrom, String sTo )
	{
		File origin = new File( sFrom );

		if( !origin.exists() )
			return true;

		if( !origin.isDirectory() )
			return false;

		File dest = new File( sTo );

		if( dest.exists() )
		{
			if( dest.isDirectory() )
			{
				deletePath( sTo );
			}
			else
			{
				dest.delete();
			}
		}

		if( !dest.exists() )
		{
			if( !dest.mkdir() )
			{
				return false;
			}
		}

		long uiSrcSize = GetUsedDiskSpace( sFrom );
		long uiDestSize = GetFreeDiskSpace( sTo );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] moveAllFiles in" );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SrcPath: " + sFrom + " " + uiSrcSize + "bytes to" );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] DstPath: " + sTo + " " + uiDestSize + "bytes" );

		File files[] = origin.listFiles();

		if( files.length == 0 )
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] This path is empty. " + origin.getAbsoluteFile());
		}

		boolean bMoved = true;

		for( File cur : files )
		{
			if(!moveFile( sFrom, cur.getName(), sTo ))
			{
				bMoved = false;
				break;
			}
		}

		if( bMoved )
		{
			deletePath( sFrom );
		}

		return bMoved;
	}

	/**
	 * Empties sFrom but keeps sFrom itself and any ".db" subdirectory; the other subdirectories
	 * are emptied recursively but not removed. Failures are skipped rather than aborting. Returns
	 * true if at least one entry was handled, so an empty directory, or one holding only ".db"
	 * subdirectories, returns false.
	 */
	public boolean deleteAllFiles( String sFrom )
	{
		File origin = new File( sFrom );

		if( !origin.exists() )
			return true;

		if( !origin.isDirectory() )
			return false;

		File files[] = origin.listFiles();

		if( files.length == 0 )
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] This path is empty. " + origin.getAbsoluteFile() );
		}

		boolean bDeleted = false;

		for( File cur : files )
		{
			if(cur.isDirectory())
			{
				String sLowerPath = cur.getAbsolutePath();
				sLowerPath = sLowerPath.toLowerCase();
				if( sLowerPath.contains(".db") )
				{
					continue;
				}
				else
				{
					if(!deleteAllFiles(cur.getAbsolutePath()))
					{
						continue;
					}
				}
			}
			else
			{
				if(!cur.delete())
				{
					continue;
				}
			}
			bDeleted = true;
		}

		return bDeleted;
	}

	/**
	 * deletePath(dest, true) removes only the files at the top level of dest and keeps every
	 * subdirectory. When any remain, dest itself stays, and the mkdir below is skipped.
	 */
	public boolean copyAllFiles( String sFrom, String sTo )
	{
		File origin = new File( sFrom );

		if( !origin.exists() )
		{
			return true;
		}

		if( !origin.isDirectory() )
		{
			return false;
		}

		File dest = new File( sTo );

		if( dest.exists() )
		{
			if( dest.isDirectory() )
			{
				deletePath( dest, true );
			}
			else
			{
				dest.delete();
			}
		}

		if( !dest.exists() )
		{
			if( !dest.mkdir() )
			{
				return false;
			}
		}

		long uiSrcSize = GetUsedDiskSpace( sFrom );
		long uiDestSize = GetFreeDiskSpace( sTo );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] moveAllFiles in" );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SrcPath: " + sFrom + " " + uiSrcSize + "bytes to" );
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] DstPath: " + sTo + " " + uiDestSize + "bytes" );
		
		// Free space is measured after the destination was cleared. For example, 500 MB used in
		// the source against 400 MB free fails before anything is copied.
		if( uiDestSize < uiSrcSize )
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR,"[ERR] [FWK] [FS] Not enough space" );
			return false;
		}

		File files[] = origin.listFiles();

		if( files.length == 0 )
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] This path is empty. " + origin.getAbsoluteFile() );
		}

		for( File cur : files )
		{
			// Stops at the first failed entry; files copied so far remain in the destination.
			if(!copyFile( sFrom, cur.getName(), sTo ))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Only the last path component is created with mkdir, so its parent must already exist. An
	 * existing path passes only when canWrite reports true.
	 */
	public static boolean makePath( String sPath )
	{
		File path = new File( sPath );

		if( !path.exists() )
		{
			if(!path.mkdir())
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FS] \""+sPath+"\".mkdir Failure");
				return false;
			}
		}
		else if(!path.canWrite())
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [FS] \""+sPath+"\".canWrite Failure");
			return false;
		}

		return true;
	}

	/**
	 * Removes a file or a whole tree, with no ".db" exception. Failed deletes are ignored, so a
	 * directory that could not be emptied stays behind without an error.
	 */
	public static void deletePath( String sPath )
	{
		File path = new File( sPath );

		if( !path.exists() )
			return;

		if( path.isDirectory() )
		{
			File files[] = path.listFiles();

			if( files != null )
			{
				for( File cur : files )
				{
					if(cur.isDirectory())
					{
						deletePath(cur.getAbsolutePath());
					}
					else
					{
						cur.delete();
					}
				}
			}
		}

		path.delete();
	}

	/**
	 * Subdirectories whose path contains ".db" are always kept. With bIgnoreDB true, every
	 * subdirectory is kept, because nested calls pass false. The final delete succeeds only if
	 * sPath was emptied, so any kept subdirectory leaves sPath in place.
	 */
	public static void deletePath( File sPath, boolean bIgnoreDB )
	{
		File files[] = sPath.listFiles();

		if( files != null )
		{
			for( File cur : files )
			{
				if( cur.isDirectory() )
				{
					String sLowerPath = cur.getAbsolutePath();
					sLowerPath = sLowerPath.toLowerCase();
					if( sLowerPath.contains(".db") || bIgnoreDB )
					{
						continue;
					}

					deletePath( cur, false );
				}
				else
				{
					cur.delete();
				}
			}
		}

		sPath.delete();
	}

	public final boolean IsUsingExtSDCard()
	{
		if( m_sExternalLocal == null )
			return false;

		File path = new File( m_sExternalLocal );

		return path.exists();
	}

	/**
	 * Enabling creates the external local directory, copies internal data into it, switches the
	 * path, and then clears internal data. If the directory already exists, it returns at once
	 * without copying. Disabling copies the data back, deletes the external directory, and
	 * switches the path.
	 */
	public final boolean SetUseExtSDCard( boolean bUse )
	{
		if( bUse )
		{
			if( m_sExternalLocal == null )
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR,"[FWK] [ERR] SetUseExtSDCard Failure: the path is NULL" );
				return false;
			}

			File path = new File( m_sExternalLocal );

			if( path.exists() )
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] Already using external sd card" );
				return true;
			}
			else
			{
				if(!path.mkdir())
				{
					RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SetUseExtSDCard Failure at maker creation" );
					return false;
				}

				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] External Storage was created: " + m_sExternalLocal );
			}

			if(!copyAllFiles( m_sInternalLocal, m_sExternalLocal ))
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SetUseExtSDCard Failure at copyAllFiles" );
				// Removing the new directory makes IsUsingExtSDCard false again, so the internal
				// path stays in effect.
				deletePath( m_sExternalLocal );
				return false;
			}

			if(!SetLocalPath())
				return false;

			// Runs only after SetLocalPath has moved to external storage; ".db" subdirectories
			// survive in the internal directory.
			deleteAllFiles(m_sInternalLocal);
		}
		else
		{
			if( m_sExternalLocal == null )
				return true;

			File path = new File( m_sExternalLocal );

			if(!path.exists())
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] Already using local storage" );
				return true;
			}

			if(!copyAllFiles( m_sExternalLocal, m_sInternalLocal ))
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SetUseExtSDCard Failure at copyAllFiles" );
				return false;
			}

			// Deleted before SetLocalPath so that IsUsingExtSDCard is false and the internal path
			// is chosen.
			deletePath( m_sExternalLocal );

			if(!SetLocalPath())
				return false;
		}
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] SetUseExtSDCard Succeed: " + bUse );
		return true;
	}

	private boolean SetLocalPath()
	{
		if( IsUsingExtSDCard() )
		{
			m_sLocalPath = m_sExternalLocal;
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] Using external storage. Path: " + m_sLocalPath );
		}
		else
		{
			m_sLocalPath = m_sInternalLocal;
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,"[FWK] [FS] Using internal storage. Path: " + m_sLocalPath );
		}

		if(!makePath(m_sLocalPath))
		{
			return false;
		}
		// Null paths are sent as a single space instead of null.
		RMJNIMethod.SetSystemPath( m_sCloudPath, m_sInternalLocal == null ? " " : m_sInternalLocal, m_sExternalLocal == null ? " " : m_sExternalLocal);
		return true;
	}

	/**
	 * Method 1 keeps the app's external files directories that report removable (API 21+) or
	 * mounted (API 19–20); the loop stops at the first null entry. Method 2, used only when method
	 * 1 found nothing, runs a shell mount listing and takes the third space-separated token of
	 * each line.
	 */
	public String[] getExternalStorageDirectories() {
		List<String> results = new ArrayList<>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Method 1 for KitKat & above
			File[] externalDirs = m_Activity.getExternalFilesDirs(null);

			for (File file : externalDirs) {
				if (file == null)
					break;

				String path = file.getPath();
				boolean removableStorageState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Environment.isExternalStorageRemovable(file) : ( Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file)) );
				if ( removableStorageState ) {
					results.add(path);
				}
			}
		}

		if (results.isEmpty()) { //Method 2 for all versions
			String output = "";
			try {
				final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold")
						.redirectErrorStream(true).start();
				// Waits for the command to end before reading its output. Any exception leaves
				// output empty, so method 2 then adds nothing.
				process.waitFor();
				final InputStream is = process.getInputStream();
				final byte[] buffer = new byte[1024];
				final StringBuilder sb = new StringBuilder();
				int iRead;
				while ((iRead = is.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, iRead));
				}
				output = sb.toString();
				is.close();
			} catch (final Exception e) {
			}

			if (!output.trim().isEmpty()) {
				String devicePoints[] = output.split("\n");
				for (String voldPoint: devicePoints) {
					results.add(voldPoint.split(" ")[2]);
				}
			}
		}

		//Below few lines are just to remove paths which may not be external storage, like emulated ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < results.size(); i++) {
				// Keeps paths holding two hex groups of four digits joined by a hyphen, such as
				// "/storage/1a2b-3c4d/...". Decrementing i after a removal rechecks the entry that
				// shifted into slot i.
				if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}.*")) {
					RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,results.get(i) + " might not be extSDcard");
					results.remove(i--);
				}
			}
		} else {
			for (int i = 0; i < results.size(); i++) {
				if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
					RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG,results.get(i) + " might not be extSDcard");
					results.remove(i--);
				}
			}
		}

		String[] storageDirectories = new String[results.size()];
		for(int i = 0; i < results.size(); ++i) storageDirectories[i] = results.get(i);

		return storageDirectories;
	}

	/**
	 * An entry counts as a directory when list returns children and is then summed recursively.
	 * Files are sized by available() on an opened stream. An empty sPath avoids a leading
	 * separator. An IOException ends the scan and returns the partial sum.
	 */
	private long GetAssetSize(AssetManager assetManager, String sPath) {
		long lSize = 0;

		try {
			String[] listFiles = assetManager.list(sPath);

			if (listFiles == null || listFiles.length <= 0) {
				return lSize;
			}

			for (String file : listFiles) {
				String sFile = sPath.isEmpty() ? file : sPath + File.separator + file;
				String[] listdir = assetManager.list(sFile);
				if (listdir != null && listdir.length > 0) {
					lSize += GetAssetSize(assetManager, sFile);
				} else {
					InputStream is = assetManager.open(sFile);
					lSize += is.available();
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lSize;
	}
	/**
	 * Returns the names of subdirectories directly under sPath, each followed by a newline; plain
	 * files are left out. For example, directories data and fonts give "data\nfonts\n".
	 */
	public String GetAllAssetDirectories( String sPath ) {
		String sRet = "";
		try {
			String[] listFiles = m_Activity.getAssets().list(sPath);

			if (listFiles != null) {
				for (String file : listFiles) {
					String[] listdir = m_Activity.getAssets().list(sPath.isEmpty() ? file : sPath + File.separator + file);
					sRet += listdir != null && listdir.length > 0 ? file + "\n" : "";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sRet;
	}

	/**
	 * Aliases match case-insensitively. "SANDBOX:" gives the cached asset total. Other paths give
	 * the size of the filesystem holding them, or 0 if the path does not exist. Before API 18, the
	 * size is the block size times the block count.
	 */
	public long GetTotalDiskSpace( String sDirectory )
	{
		if( sDirectory.equalsIgnoreCase( "SANDBOX:" ) )
		{
			if(uiAssetSize == 0)
			{
				uiAssetSize = GetAssetSize(m_Activity.getAssets(), "");
			}
			return uiAssetSize;
		}
		else if( sDirectory.equalsIgnoreCase( "EXTSD:" ) )
		{
			if( m_sExternal == null )
				return 0;
			sDirectory = m_sExternal;
		}
		else if( sDirectory.equalsIgnoreCase( "INTERNAL:" ) )
		{
			if( m_sInternal == null )
				return 0;
			sDirectory = m_sInternal;
		}

		File path = new File( sDirectory );

		if( !path.exists() )
			return 0;

		StatFs stat = new StatFs( sDirectory );
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return stat.getTotalBytes();
		}
		else
		{
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return blockSize * totalBlocks;
		}
	}

	/**
	 * Sums file lengths under the directory recursively rather than asking the filesystem.
	 * "SANDBOX:" reports the asset total.
	 */
	public long GetUsedDiskSpace( String sDirectory )
	{
		if( sDirectory == null )
			return 0;

		if( sDirectory.equalsIgnoreCase( "SANDBOX:" ) )
		{
			return GetTotalDiskSpace( sDirectory );
		}
		else if( sDirectory.equalsIgnoreCase( "EXTSD:" ) )
		{
			if( m_sExternal == null )
				return 0;
			sDirectory = m_sExternal;
		}
		else if( sDirectory.equalsIgnoreCase( "INTERNAL:" ) )
		{
			if( m_sInternal == null )
				return 0;
			sDirectory = m_sInternal;
		}

		File path = new File( sDirectory );

		if( !path.exists() )
			return 0;

		File[] list = path.listFiles();

		if( list == null )
			return 0;

		long uiSize = 0;

		for( File curPtr : list )
		{
			if( curPtr.isDirectory() )
			{
				uiSize += GetUsedDiskSpace( curPtr.getAbsolutePath() );
			}
			else
			{
				uiSize += curPtr.length();
			}
		}

		return uiSize;
	}

	/**
	 * "SANDBOX:" always reports 0. Otherwise this is the space available to the app, e.g.
	 * 4096-byte blocks × 1000 available = 4,096,000 bytes.
	 */
	public long GetFreeDiskSpace( String sDirectory )
	{
		if( sDirectory == null )
			return 0;

		if( sDirectory.equalsIgnoreCase( "SANDBOX:" ) )
		{
			return 0;
		}
		else if( sDirectory.equalsIgnoreCase( "EXTSD:" ) )
		{
			if( m_sExternal == null )
				return 0;
			sDirectory = m_sExternal;
		}
		else if( sDirectory.equalsIgnoreCase( "INTERNAL:" ) )
		{
			if( m_sInternal == null )
				return 0;
			sDirectory = m_sInternal;
		}

		File path = new File( sDirectory );

		if( !path.exists() )
			return 0;

		StatFs stat = new StatFs( sDirectory );
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return stat.getAvailableBytes();
		}
		else
		{
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
	}
}

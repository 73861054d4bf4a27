/*
 * Stores driver-behavior trip, event and data-exchange files in their own subfolders of a base
 * folder under the app's external files directory. Each folder is created on demand, and there is
 * a separate trash folder. Each save method writes a file and stamps its name and creation time
 * into shared preferences, keyed by file type. The get methods list a subfolder but leave out that
 * stamped file until it is older than the given period. Data-exchange content is AES-encrypted
 * with a key derived from the active user id, and readRawExchange decrypts with the same
 * derivation, so it depends on that same id. Files that cannot be deleted are renamed into trash,
 * which emptyTrash clears later.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.utils360.FileUtils;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class DriverBehaviorFileDelegate
{
	private static final String TAG = "DriverBehaviorFileDelegate";

	// Dependencies
	private Context context;
	/**
	 * Same preferences file that DriverBehaviorHelper uses; it holds the current-file name and
	 * timestamp for each file type.
	 */
	private SharedPreferences prefs;
	
	public DriverBehaviorFileDelegate(Context context)
	{
		this.context = context;
		prefs = DriverBehaviorHelper.getPreferences(this.context);
	}
	
	/**
	 * If delete fails the file is renamed into trash instead; a path that already contains "trash"
	 * is left in place by moveToTrash.
	 */
	public void deleteFile(File file)
	{
		String fileName = file.getName();
		FileLoggerApi.logMessage(context, TAG, "deleting " + fileName);
		if(!file.delete())
		{
			// Move the file to the trash folder instead
			moveToTrash(file);
		}
	}
	/**
	 * Deletes each entry in trash and logs how many succeeded; when trash is missing, unreadable
	 * or empty, only the opening line is logged.
	 */
	public void emptyTrash()
	{
		FileLoggerApi.logMessage(context, TAG, "emptying trash");
		File trash = getSubdirectory("trash");
		if(trash != null)
		{
			File[] files = trash.listFiles();
			int noToDelete = files != null ? files.length : 0;
			if(noToDelete > 0)
			{
				int deleted = 0;
				for(File file : files)
				{
					if(file.delete())
					deleted++;
				}
				
				FileLoggerApi.logMessage(context, TAG, deleted + " of " + files.length + " file(s) deleted");
			}
		}
	}

	// Helpers

	private String getEncryptionKey()
	{
		// Derives the key from md5Truncated of the active user id, or of the dvb_backup_secret
		// resource when no user id is set; save and read both call this, so they get the same key
		// for the same user.
		String key = null;
		String userId = SettingsProvider.getActiveUserId(context);
		if(TextUtils.isEmpty(userId))
		userId = context.getString(R.string.dvb_backup_secret);
		
		try
		{
			key = FileUtils.md5Truncated(userId);
		}
		catch(NoSuchAlgorithmException e)
		{
			FileLoggerApi.logMessage(context, TAG, "getEncryptionKey generating key failed : " + e.getMessage());
			Life360SilentException.report(e);
		}
		
		// Used only when hashing threw: the first 16 characters of the secret resource.
		if(key == null)
			key = context.getString(R.string.dvb_backup_secret).substring(0,16);
		
		return key;
	}
	
	/**
	 * Returns null if the base folder or the subfolder cannot be created; mkdir creates only one
	 * level, so it relies on getBehaviorDirectory having made the parent.
	 */
	private File getSubdirectory(String location)
	{
		File behaviorDir = getBehaviorDirectory();
		if(behaviorDir != null)
		{
    		File subDir = new File(behaviorDir, location);
    		if(subDir.exists() || subDir.mkdir())
    			return subDir;
		}
		
		return null;
	}

	// Public folders
	public List<File> getDataExchangeFiles(long expirationPeriod)
	{
		// Returns null rather than an empty list when the folder is unavailable, and
		// filterStaleFiles can also return null, so callers must null-check.
		File dataExchangeDir = getSubdirectory("dataExchange");
		if(dataExchangeDir != null)
			return filterStaleFiles(dataExchangeDir, DriverBehaviorHelper.FILE_TYPE_DATAEXCHG, expirationPeriod);
		
		return null;
	}

	public List<File> getEventFiles(long expirationPeriod)
	{
		File eventsDir = getSubdirectory("events");
		if(eventsDir != null)
			return filterStaleFiles(eventsDir, DriverBehaviorHelper.FILE_TYPE_EVENT, expirationPeriod);
		
		return null;
	}
	
	/**
	 * Returns null when the folder is empty or cannot be listed. The current file's name is read
	 * from a key formatted with the type; for example, type 2 gives
	 * "PREF_DRIVER_BEHAVIOR_CURRENT_FILE_NAME_2".
	 */
	private List<File> filterStaleFiles(File dir, int fileType, long expirationPeriod)
	{
		// Create a list of the files in the folder.  Exclude the current file unless it has expired
		List<File> files = null;
		File[] existingFiles = dir.listFiles();
		int filesFound = existingFiles != null ? existingFiles.length : 0;
		
		if(filesFound > 0)
		{
			String currentFileName = prefs.getString(String.format(Locale.US, DriverBehaviorHelper.PREF_DRIVER_BEHAVIOR_CURRENT_FILE_NAME, fileType), null);
			
			// populate the return list with everything except a current file that is still fresh
			files = new ArrayList<File>();
			for(File file : existingFiles)
			{
				FileLoggerApi.logMessage(context, TAG, "comparing file " + file.getName() + " against current file " + currentFileName);
				if(file.getName().equals(currentFileName))
    			{
					// Check to see if we should expire the current file
					long created = prefs.getLong(String.format(Locale.US, DriverBehaviorHelper.PREF_DRIVER_BEHAVIOR_CURRENT_FILE_CREATED, fileType), 0);
					// With no stored timestamp, created is 0, so age is huge and the file is
					// included. For example, with a period of 600000 and a stamp 120000 ms old,
					// age < period and the file is skipped; after ten minutes it is returned.
					long age = System.currentTimeMillis() - created;
					
					FileLoggerApi.logMessage(context, TAG, "current file[" + fileType + "]=" + currentFileName +",age=" + age);
					if(age < expirationPeriod)
						continue;
    			}
				
				files.add(file);
			}
		}
		
		return files;
	}
	
	public List<File> getTripFiles(long expirationPeriod)
	{
		File tripDir = getSubdirectory("trips");
		if(tripDir != null)
			return filterStaleFiles(tripDir, DriverBehaviorHelper.FILE_TYPE_TRIP, expirationPeriod);
		
		return null;
	}
	
	/**
	 * Checked on every call, so a base folder removed from outside is recreated the next time any
	 * subfolder is requested.
	 */
	private File getBehaviorDirectory()
	{
		File driverBehaviorDir = new File(context.getExternalFilesDir(null), "l360DriverBehavior");
		if(driverBehaviorDir.exists() || driverBehaviorDir.mkdir())
			return driverBehaviorDir;
		
		return null;
	}

	/**
	 * The millisecond prefix keeps files with the same name from different subfolders from
	 * overwriting each other in trash.
	 */
	private void moveToTrash(File file)
	{
		String filePath = file.getPath();
		if(!filePath.contains("trash"))
		{
			FileLoggerApi.logMessage(context, TAG, "moving to trash:" + file.getName());
			File trashDir = getSubdirectory("trash");
			if(trashDir != null)
				file.renameTo(new File(trashDir, System.currentTimeMillis() + "_" + file.getName()));
		}
	}

	/**
	 * Returns null for empty or unreadable content and for any decryption failure, which is logged
	 * and reported; the key is recomputed on each call.
	 */
	public String readRawExchange(File dataExchangeFile)
	{
		String content = FileUtils.readFileContents(dataExchangeFile);
		if(!TextUtils.isEmpty(content))
		{
			String key = getEncryptionKey();
			try
			{
				return FileUtils.decryptAes(content, key);
			}
			catch(IllegalArgumentException | UnsupportedEncodingException
					| BadPaddingException | IllegalBlockSizeException
					| InvalidAlgorithmParameterException | InvalidKeyException
					| NoSuchAlgorithmException | NoSuchPaddingException e)
			{
				FileLoggerApi.logMessage(context, TAG, "readRawExchangeFromFile: " + e.getMessage());
				Life360SilentException.report(e);
				return null;
			}
		}

		return null;
	}

	/**
	 * Writes to "<prefix>.json" (prefix "abc" gives "abc.json"), replacing any existing file. If
	 * the old file cannot be deleted, it returns null without writing.
	 */
	public File saveDataExchange(String filePrefix, JSONObject dataObject)
	{
		try
		{
			File dataExchangeDir = getSubdirectory("dataExchange");
			if(dataExchangeDir != null)
			{
        		// Create a file object named after the given prefix
        		File dataExchangeFile = new File(dataExchangeDir, String.format("%1$s.json", filePrefix));
        		if(!dataExchangeFile.exists() || dataExchangeFile.delete())
        		{
        			if(dataExchangeFile.createNewFile())
        			{
        				String eventsEnc = dataObject.toString();
                		String key = getEncryptionKey();
                		eventsEnc = FileUtils.encryptAes(eventsEnc, key);
                		FileUtils.writeFileContents(dataExchangeFile, eventsEnc);
                		// Stamped after the write, so getDataExchangeFiles holds this file back
                		// until the expiration period passes.
                		stampCurrentFile(dataExchangeFile, DriverBehaviorHelper.FILE_TYPE_DATAEXCHG);
                		return dataExchangeFile;
        			}
        		}
			}
		}
		catch(IOException | IllegalBlockSizeException | BadPaddingException
				| NoSuchPaddingException | InvalidAlgorithmParameterException
				| InvalidKeyException | NoSuchAlgorithmException e)
		{
			FileLoggerApi.logMessage(context, TAG, "saveDataExchange: " + e.getMessage());
			Life360SilentException.report(e);
		}
		
		return null;
	}

	/**
	 * Names the file by the current milliseconds, e.g. "event_12345.json". The JSON is stored
	 * unencrypted, and errors are only logged, not reported.
	 */
	public File saveEvent(String eventJson)
	{
		try
		{
			File eventsDir = getSubdirectory("events");
			if(eventsDir != null)
			{
        		String driverBehaviorEventTimeStamp = String.valueOf(System.currentTimeMillis());
        		
        		// Create a file object for the driver behavior event that includes the time stamp
        		File eventFile = new File(eventsDir, String.format("event_%1$s.json", driverBehaviorEventTimeStamp));
        		// A second save in the same millisecond maps to the same name, so the earlier file
        		// is deleted and replaced.
        		if(!eventFile.exists() || eventFile.delete())
        		{
        			if(eventFile.createNewFile())
        			{
            			FileUtils.writeFileContents(eventFile, eventJson);
            			stampCurrentFile(eventFile, DriverBehaviorHelper.FILE_TYPE_EVENT);
            			return eventFile;
        			}
        		}
			}
		}
		catch(IOException e)
		{
			FileLoggerApi.logMessage(context, TAG, e.getMessage());
		}
		
		return null;
	}

	/**
	 * Named by trip id, so saving the same trip again replaces its earlier file.
	 */
	public File saveTrip(String tripId, String tripJson)
	{
		try
		{
			File tripsDir = getSubdirectory("trips");
			if(tripsDir != null)
			{
	    		// Create a file object for the trip named after its id
	    		File tripFile = new File(tripsDir, String.format("%1$s.json", tripId));
	    		if(!tripFile.exists() || tripFile.delete())
	    		{
	    			if(tripFile.createNewFile())
	    			{
	    				FileUtils.writeFileContents(tripFile, tripJson);
	    				stampCurrentFile(tripFile, DriverBehaviorHelper.FILE_TYPE_TRIP);
	    				return tripFile;
	    			}
	    		}
			}
		}
		catch(IOException e)
		{
			FileLoggerApi.logMessage(context, TAG, e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Only the latest file per type is tracked, so stamping a new file makes the previous one
	 * eligible for the get methods. apply persists in the background, but reads through these
	 * preferences see the new values at once.
	 */
	private void stampCurrentFile(File file, int fileType)
	{
		FileLoggerApi.logMessage(context, TAG, "stamp current " + fileType + ":" + file.getName());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(String.format(Locale.US, DriverBehaviorHelper.PREF_DRIVER_BEHAVIOR_CURRENT_FILE_NAME, fileType), file.getName());
		editor.putLong(String.format(Locale.US, DriverBehaviorHelper.PREF_DRIVER_BEHAVIOR_CURRENT_FILE_CREATED, fileType), System.currentTimeMillis());
		editor.apply();
	}
}

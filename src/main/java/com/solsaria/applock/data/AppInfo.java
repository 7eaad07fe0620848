/*
 * Holds one installed app's lock record: label, package name, APK path, lock flags, a custom PIN
 * or pattern, and a daily lock window. It is Serializable so the record can be stored whole. The
 * public constructor reads the label and paths from an ApplicationInfo and starts with a 0:00–0:00
 * window. hasLockTime treats that window as no window, so isOnLockTime reports the app as locked
 * at any hour until setLockTime gives a real range. The icon and theme colour are not stored; they
 * are looked up through PackageManager on each call. isCopyFile copies the APK from its source
 * path to a file named after the package.
 */
package com.solsaria.applock.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.common.LockTime;
import com.solsaria.applock.common.MyApplication;
import com.solsaria.applock.common.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class to info application.
 *
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = -292389829228391L;

	/**
	 * Null only for an instance built by the private constructor; in that case the hour and minute
	 * getters report 0.
	 */
	private LockTime mLockTime = null;

	private String mName;
	private String mPackageName;
	private String mSourceDir;
	/**
	 * The package name plus ".apk"; getOutputDirectoryApk appends it to the path from
	 * Utility.getPath to name the copied file.
	 */
	private String mApkName;

	//using setting app
	private boolean mIsLocked;
	/**
	 * These per-app settings are only stored and returned here; nothing in this class reads them.
	 */
	private boolean mIsCustomSettings;
	private int mLockType;
	private String mNewPin;
	private String mNewPattern;
	
	/**
	 * Leaves every field at its default, including a null mLockTime.
	 */
	private AppInfo(){
	}
	
	public AppInfo(Context context,final ApplicationInfo info) {
		mName = info.loadLabel(context.getPackageManager()).toString();
		mPackageName = info.packageName;
		mSourceDir = info.sourceDir;
		mApkName = mPackageName + ".apk";
		mLockTime = new LockTime(0, 0, 0, 0);
	}

	public void setLockTime(int startH, int startM, int endH, int endM) {
		mLockTime = new LockTime(startH, startM, endH, endM);
	}
	
	public void setIsLocked(boolean isLock) {
		mIsLocked = isLock;
	}
	
	public void setIsCustomSettings(boolean isCustom) {
		mIsCustomSettings = isCustom;
	}
	
	public void setLockType(int type) {
		mLockType = type;
	}
	
	public void setNewPin(String newPin) {
		mNewPin = newPin;
	}
	
	public void setNewPattern(String newPattern) {
		mNewPattern = newPattern;
	}
	
	/**
	 * Formats the start as zero-padded HH:mm. For example, startH 9 and startM 5 give "09:05", and
	 * 14 and 30 give "14:30".
	 */
	public String getStartTime() {
        String startTime = "";
        if(mLockTime.startH < 10)
            startTime += ("0" + mLockTime.startH);
        else
            startTime += mLockTime.startH;

        startTime += ":";

        if(mLockTime.startM < 10)
        	startTime += ("0" + mLockTime.startM);
        else
        	startTime += mLockTime.startM;
        
        return startTime;
    }

    /**
     * Uses the same padding as getStartTime for the end of the window; endH 0 and endM 0 give
     * "00:00".
     */
    public String getEndTime() {
        String endTime = "";
        if(mLockTime.endH < 10)
        	endTime += ("0" + mLockTime.endH);
        else
        	endTime += mLockTime.endH;

        endTime += ":";

        if(mLockTime.endM < 10)
        	endTime += ("0" + mLockTime.endM);
        else
        	endTime += mLockTime.endM;
        
        return endTime;
    }

    public int getStartHour() {
    	if (mLockTime == null)
    		return 0;
    	else
    		return mLockTime.startH;
    }

    public int getStartMinute() {
    	if (mLockTime == null)
    		return 0;
    	else
    		return mLockTime.startM;
    }
    
    public int getEndHour() {
    	if (mLockTime == null)
    		return 0;
    	else
    		return mLockTime.endH;
    }

    public int getEndMinute() {
    	if (mLockTime == null)
    		return 0;
    	else
    		return mLockTime.endM;
    }
    
    public boolean getIsLocked() {
    	return mIsLocked;
    }
    
    public boolean getIsCustomSettings() {
    	return mIsCustomSettings;
    }
    
    public int getLockType() {
    	return mLockType;
    }
    
    public String getNewPin() {
    	return mNewPin;
    }
    
    public String getNewPattern() {
    	return mNewPattern;
    }
    
	/**
	 * Looks the icon up through the application context on every call. Returns null, after
	 * logging, when the package is no longer installed.
	 */
	public Drawable getIcon(){
		Drawable icon = null;
		try {
			icon = MyApplication.getContext().getPackageManager().getApplicationIcon(mPackageName);
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.e(e.toString());
		}
		return icon;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public String getSourceDir() {
		return mSourceDir;
	}
	
	/**
	 * Reads the colorPrimary that the app's launcher activity theme resolves to. Returns opaque
	 * white (0xFFFFFFFF) when the package or its launch intent is missing.
	 */
	public int getPrimaryColor(Context context)
	{
		int result = 0xFFFFFFFF;
		try
		{
			PackageManager packageMgr = context.getPackageManager();
			ActivityInfo activityInfo;

			Resources.Theme theTheme;
			Resources appResources;

			// Index 0 is the app's own colorPrimary attribute id. getIdentifier gives 0 when the
			// app declares none; that resolves to nothing, so index 1, the framework attribute,
			// supplies the value.
			int[] attrs =
					{
							// The app's own colorPrimary attribute
							packageMgr
									.getResourcesForApplication(mPackageName)
									.getIdentifier(
											"colorPrimary",
											"attr",
											mPackageName
									),

							// Fallback: the framework's colorPrimary attribute
							android.R.attr.colorPrimary
							};

			appResources = packageMgr
					.getResourcesForApplication(mPackageName);

			theTheme = appResources.newTheme();

			// Use the theme of the launcher activity
			Intent launchIntent = packageMgr.getLaunchIntentForPackage(mPackageName);
			// An app with no launcher activity has no theme to read, so white is returned.
			if (launchIntent == null) {
				return result;
			}
			activityInfo = packageMgr.getActivityInfo(launchIntent.getComponent(), 0);

			// Applies the activity's theme to an empty theme created from the app's own Resources,
			// so attribute lookups resolve against that app rather than this one.
			theTheme.applyStyle(activityInfo.theme, false);

			TypedArray typedArray = theTheme.obtainStyledAttributes(attrs);
			{
				// Defaults are nested: the app's colorPrimary, else the framework colorPrimary,
				// else white.
				result = typedArray.getColor(
						0,
						typedArray.getColor(1, 0xFFFFFFFF)
				);
			}
			// recycle returns the TypedArray to its pool, so it must not be read after this line.
			typedArray.recycle();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		AppLog.d("color:" + result);
		return result;
	}

	/**
	 * Equal start and end times, as in the 0:00–0:00 default, mean there is no window.
	 */
	public boolean hasLockTime() {
		return !(mLockTime.startH == mLockTime.endH &&
				mLockTime.startM  == mLockTime.endM);
	}

	/**
	 * Without a window the result stays true, so the app is always locked. Otherwise the current
	 * time is compared with the start and end instants LockTime gives for today, and the bounds
	 * are exclusive.
	 */
	public boolean isOnLockTime() {
		boolean result = true;
		long current = System.currentTimeMillis();

		if (hasLockTime()) {
			AppLog.d("current:" + convertTime(current));
			AppLog.d("getStartTimeToday:" + convertTime(mLockTime.getStartTimeToday()));
			AppLog.d("getEndTimeToday:" + convertTime(mLockTime.getEndTimeToday()));
			// When start is earlier than end, for example 09:00–17:00, the app is locked only
			// strictly between them. Otherwise, for example 22:00–06:00, it is unlocked only
			// strictly between end and start: 12:00 is unlocked, while 23:00 and 03:00 are locked.
			if(mLockTime.getStartTimeToday() < mLockTime.getEndTimeToday()) {
				if( ! (current > (mLockTime.getStartTimeToday()) && current < (mLockTime.getEndTimeToday())))
					result = false;
			} else {
				// Lock period spans midnight
				if(current < (mLockTime.getStartTimeToday()) && current > (mLockTime.getEndTimeToday()))
					result = false;
			}
		}

		return result;
	}
	
	/**
	 * Calls Utility.createFolder, then copies the APK at mSourceDir to getOutputDirectoryApk() in
	 * 1024-byte chunks. Returns true only when the copy, flush and close all finish; on any
	 * exception it logs and returns false.
	 */
	public boolean isCopyFile(Context context) {
		Utility.createFolder(context);
	    try {
	    	File dir = new File("/storage/emulated/0/Extracted Apps/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The source is opened first, so a missing APK falls to the outer
			// FileNotFoundException catch before any output file is created.
			InputStream sourceFile = new FileInputStream(mSourceDir);
			
			//destination file
            OutputStream destinationFile = null;
			try {
				destinationFile = new FileOutputStream(getOutputDirectoryApk());
			} catch (FileNotFoundException e){
				AppLog.e(e.toString());
				sourceFile.close();
				return false;
			} catch (Exception e){
				AppLog.e(e.toString());
				sourceFile.close();
				return false;
			}
				
			try {
				//Copy the source file content to destinationFile
	            byte[] buffer = new byte[1024]; 
	            int length; 
	            // read returns -1 at end of stream. Only the bytes read in each pass are written,
	            // so a short last chunk is copied exactly.
	            while ((length = sourceFile.read(buffer)) != -1){
	                    destinationFile.write(buffer, 0, length);
	            }
	             
	            //Close the file
				sourceFile.close();
				try {
					destinationFile.flush();
					destinationFile.close();
				} catch (FileNotFoundException e){
					AppLog.e(e.toString());
					return false;
				} catch (Exception e){
					AppLog.e(e.toString());
					return false;
				}
				
			} catch (FileNotFoundException e2){
				AppLog.e(e2.toString());
				return false;
			} catch (Exception e2){
				AppLog.e(e2.toString());
				sourceFile.close();
				destinationFile.close();
				return false;
			}
			
		} catch (FileNotFoundException e){
			AppLog.e(e.toString());
			return false;
		} catch (Exception e){
			AppLog.e(e.toString());
			return false;
		}
	    
	    return true;
	}
	
	/**
	 * Built from Utility.getPath on the application context plus mApkName, so it names the file
	 * that isCopyFile writes.
	 */
	public String getOutputDirectoryApk() {
		return Utility.getPath(MyApplication.getContext()) + mApkName;
	}
	
	/**
	 * Renders a millisecond timestamp as HH:mm:ss in the default time zone; it is used only for
	 * the debug log lines in isOnLockTime.
	 */
	private String convertTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        date.setTime(timestamp);
        return dateFormat.format(date);
    }
}

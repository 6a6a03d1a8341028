/*
 * Picks the help folder for the device locale from either the app's assets or a folder on external
 * storage. Each source is scored by how much of the language and country a subfolder name matches.
 * findCurrentLocalePath runs both searches and fills mHelpRootPath, mHelpLocalePath, mLocaleName
 * and mIsInternal from the winner, so callers read those fields only after it returns.
 */
package com.intel.android.widi.help;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.intel.android.widi.app.InlineUtil.Leg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class LocaleUtil {
	
	public static final String TAG = LocaleUtil.class.getSimpleName();
		  
	/**
	 * A score is the language length when some subfolder starts with the language, plus the
	 * country length when one of those also contains the country.
	 */
	private int mExternalPathMatchedLength = 0;
	private int mInternalPathMatchedLength = 0;
	private String mInternalLocaleName = null;
	private String mExternalLocaleName = null;
	private String mLanguage = Locale.getDefault().getLanguage();
	private String mCountry = Locale.getDefault().getCountry();

	private Context mContext;
	
	public String mHelpRootPath = null;
	public String mHelpLocalePath = null;
	public String mLocaleName = null;
	public boolean mIsInternal = true;
	
	public LocaleUtil(Context context) {
		mContext = context;
	}

	public void findCurrentLocalePath(String folderName) {

		// Re-read on each call, so a locale change since construction is picked up.
		mLanguage = Locale.getDefault().getLanguage();
		mCountry = Locale.getDefault().getCountry();
		
		String external = getExternalLocalePath(folderName);
	    String internal = getInternalLocalePath(folderName);

	    // Assets win only with a strictly higher score, and ties go to external storage. Example
	    // for fr and FR: an external folder fr scores 2; assets with fr_FR score 4 and win, while
	    // assets with no fr folder score 2 and lose the tie. With no external match the external
	    // score is 0, so assets always win.
	    if(mInternalPathMatchedLength > mExternalPathMatchedLength)
	    {
	      mHelpLocalePath = internal;
	      mHelpRootPath = "file:///android_asset" + File.separator + folderName;
	      mLocaleName = 	mInternalLocaleName;
	      mIsInternal = true;
	    }
	    else
	    {
	      mHelpLocalePath = external;
	      mHelpRootPath = "file:///mnt/sdcard/widires" + File.separator + folderName;
	      mLocaleName = 	mExternalLocaleName;
	      mIsInternal = false;
	    }
	}

	private String getExternalLocalePath(String helpFolderName) {
		String helpRootPath = "file:///mnt/sdcard/widires" + File.separator + helpFolderName;
		Uri uri = Uri.parse(helpRootPath);
	    File fh = new File(uri.getPath());
	    mExternalPathMatchedLength = 0;
	    mExternalLocaleName = null;
	    // A missing directory scores 0 and returns null.
	    if (fh.isDirectory())
	    {
	    	String ssTrailing = null;
	    	ArrayList<String> trailingList = new ArrayList<String>();
		    String[] strArray = fh.list();
		    if (strArray != null) {
			    for (String s: strArray)
			    {
			    	if (s.startsWith(mLanguage)) {
			    		mExternalPathMatchedLength = mLanguage.length();
			    		trailingList.add(s);
			    	}
			      
			    }		    	
		    }
		  
		    for (String s2: trailingList)
		    {
		    	// The first name containing the country ends the search; if none does, the last
		    	// language match is kept.
		    	ssTrailing = s2;
		    	if (s2.contains(mCountry))
		    	{
		    		Leg.d(false, TAG, "Found ext locale trailing: " + s2);
		    		mExternalPathMatchedLength += mCountry.length();
		    		break;
		    	}
		    }
		    
		    if (mExternalPathMatchedLength > 0) {
		    	mExternalLocaleName = ssTrailing;
		    	return "file:///mnt/sdcard/widires" + File.separator + helpFolderName + File.separator + ssTrailing;		    	
		    } else {
		    	return null;
		    }
	    }
	    else
	    {
	      return null;
	    }
	}

	private String getInternalLocalePath(String helpFolderName)
	{
		AssetManager assetManager = mContext.getAssets(); 
		ArrayList<String> trailingList = new ArrayList<String>();
		
		String ssTrailing = "en";
		// Starts with en and a score of 2, which stay when no folder matches or the listing fails.
		mInternalPathMatchedLength = 2;

		try
		{
			String[] strArray = assetManager.list(helpFolderName);
	    
			for(String s1 : strArray) 
	    	{
	    		if (s1.startsWith(mLanguage))
	    		{
	    			trailingList.add(s1);
	    		}
	    	}

			for (String s2: trailingList)
			{
				ssTrailing = s2;
				if (s2.contains(mCountry))
				{
					Leg.d(false, TAG, "Found internal locale trailing: " + s2);
					mInternalPathMatchedLength += mCountry.length();			
					break;
				}
			}
		}
		catch (IOException e)
		{
			// On a listing failure the en default is used.
			e.printStackTrace();
		}
		
		mInternalLocaleName = ssTrailing; 
		return "file:///android_asset" + File.separator + helpFolderName + File.separator + ssTrailing;
	}
	
}

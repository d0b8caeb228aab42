/*
 * Least-cost routing: lookupRoute scans entries read from lcr.dat in file order and returns the
 * route type of the first whose mobile country code, number prefix and roaming column fit the
 * current state. The table loads lazily on the first lookup. downloadLcrTableAsync starts a thread
 * that downloads through downloadLcrTableNow, posts an LcrResultNotifier to the main thread,
 * stores the success flag and reloads. m_lcrEntries and isRoaming are static and shared between
 * that thread and lookup callers.
 */
package com.jalreto.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.LcrRefresher;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ui.AlertMessageListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class LcrTable {
	
	public static final String HTTPS_CALLBACK = "HTTPS_Callback";
	public static final String GSM_CALLBACK = "GSM_Callback";
	public static final String DIRECT_CELLULAR = "Direct_Cellular";
	public static final String CALL_THROUGH = "Call_Through";
	
	/**
	 * Roaming column values, matched case-insensitively in findRoute: "0" applies only while not
	 * roaming, "1" only while roaming.
	 */
	public static final String STATE_NOT_ROAMING = "0";
	public static final String STATE_ROAMING = "1";
	/**
	 * Both wildcards are "*": WILDCARD in the roaming column accepts either state, WILDCARD_ALT as
	 * a pattern accepts every destination.
	 */
	public static final String WILDCARD = "*";
	public static final String WILDCARD_ALT = "*";
	  
  private static File lcrFile = null;
  private static InputStream lcrInputStream = null;
  
  public static int loadedCount = 0;
  
  /**
   * Null until the first load; loadTable sets an empty Vector before reading, so a missing file
   * leaves an empty table that findRoute will not reload until another loadTable call, such as the
   * one after a download.
   */
  private static Vector m_lcrEntries;
  private static boolean isRoaming = false;	
  
  public static final String LOG_TAG = "FmcLcrTable";
  
	public static Vector pendingEntries;
    
		
	public static String lookupRoute(String destination) {
		AppLog.logDebug(LOG_TAG, "isRoaming: " + isRoaming);
		return findRoute(destination, isRoaming);
	}

	private static String findRoute(String destination, boolean roaming) {
		// A failure reading the LCR setting is only logged, and the lookup goes on as if LCR were
		// enabled.
		try {
			if (!AppSettings.isLcrEnabled()) {
				return null;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}

		if (m_lcrEntries == null) {
			loadTable();
		}
		if (m_lcrEntries == null) {
			return null;
		}
		// First match wins, so file order sets priority: with "0049" listed before "*" (both
		// roaming "*"), "004930" gets the first route and "0033" the second.
		for (int lcrIx = 0; lcrIx < m_lcrEntries.size(); lcrIx++) {
			LcrEntry curEntry = (LcrEntry)m_lcrEntries.elementAt(lcrIx);
			if (isCountryCodeMatch(curEntry)) {
				// Case-sensitive prefix test; destination must be non-null once a non-wildcard
				// pattern is reached.
				if (!curEntry.pattern.equalsIgnoreCase(WILDCARD_ALT) && !destination.startsWith(curEntry.pattern)) {
					continue;
				}
				AppLog.logDebug(LOG_TAG, "destination: " + destination + "; curEntry.mNumber: " + curEntry.pattern + 
				                   "; curEntry.isWildcard(): " + curEntry.pattern.equalsIgnoreCase(WILDCARD));
				
				AppLog.logDebug(LOG_TAG, "corresponding lcr entry: " + curEntry.toString());
				
				// An entry that fits the number but not the roaming state, such as "1" while not
				// roaming, is skipped and the scan continues.
				if (curEntry.roaming.equalsIgnoreCase(STATE_NOT_ROAMING) && !roaming) {
					return curEntry.routeType;
				} else if (curEntry.roaming.equalsIgnoreCase(STATE_ROAMING) && roaming) {
					return curEntry.routeType;
				} else if (curEntry.roaming.equalsIgnoreCase(WILDCARD)) {
					return curEntry.routeType;
				}
			}
		}
		return null;
	}
	
	/**
	 * Exceptions while reading are logged, not thrown.
	 */
	public static void loadTable() {
	  StringBuffer lcrEntryBuffer = null;
    BufferedReader br = null;
    final String lcrFilePath = getLcrFilePath();
    
    try {
      m_lcrEntries = new Vector();
      
      lcrFile = new File(lcrFilePath);
      if (!lcrFile.exists()) { // fall back to the app's files directory
        AppLog.logError(LOG_TAG, "LCR table file not found: " + lcrFilePath );
        lcrFile = new File( SipService.getInstance().getFilesDir().getAbsolutePath() + File.separator + DialerConstants.LCR_FILE_NAME); 
        AppLog.logDebug(LOG_TAG, "does lcr exit? "+ lcrFile.exists());
        if(!lcrFile.exists()) {
          return;
        }
      }
      lcrInputStream = new FileInputStream(lcrFile);
      
      int iLineCount = 0;
      lcrEntryBuffer = new StringBuffer();
      
      br = new BufferedReader(new InputStreamReader(lcrInputStream));
      String lcrLine;
      // Blank lines and lines starting with "//" are skipped; a line LcrEntry.fromLcrLine rejects
      // by throwing or returning null is dropped, and iLineCount counts only kept entries.
      while ((lcrLine = br.readLine()) != null) {
        if (AppUtils.isEmpty(lcrLine) || AppUtils.isEmpty(lcrLine.trim())) {
          // empty line skip it
          continue;
        }
        if(lcrLine.startsWith("//"))
        {
          AppLog.logDebug(LOG_TAG, "comment row, skip it; commented context is: " + lcrLine);
          continue;
        }
        AppLog.logDebug(LOG_TAG, "entry " + iLineCount + ": " + lcrLine );
        
        LcrEntry fmcLcrEntry = null;
        
        try {
          fmcLcrEntry = LcrEntry.fromLcrLine(lcrLine);
        } catch( Exception e ) {
          AppUtils.logException(LOG_TAG, e);
        }
        
        if ( null != fmcLcrEntry ) {
          AppLog.logDebug(LOG_TAG, "fmcLcrEntry " + iLineCount + ": " + fmcLcrEntry.toString());
          m_lcrEntries.addElement(fmcLcrEntry);
          iLineCount++;
        }
      }
      
      AppLog.logInfo(LOG_TAG, "Read " + iLineCount + " LCR entries");
    } catch ( Exception e ) {
      final String msg = "Error loading LCR data from file: " + lcrFilePath + " Error: " + e.toString(); 
      AppLog.logError(LOG_TAG, msg );
    } finally {
      try {
        if(lcrInputStream != null)
          lcrInputStream.close();
        if(br != null)
          br.close();
      } catch (IOException ex) {
        AppLog.logError(LOG_TAG, "Exception closing mLcrFileInputStream or mLcrFile or BufferedReader: " + ex.toString());
      }
    }
	}
	
	/**
	 * Passes no table name and no listener, so LcrResultNotifier reports through
	 * AppUtils.showAlert.
	 */
	public static void downloadLcrTable(Context context, boolean notifyUser) {
	  downloadLcrTableAsync(context, notifyUser, null, null);
	}
	
	public static void downloadLcrTableAsync(final Context context, final boolean notifyUser,
	                                         final String tableName, final AlertMessageListener alert) {
		AppUtils.log(LOG_TAG, "downloadLcrTableAsync..... ", LogLevel.DEBUG);
		// A fresh thread per call, so overlapping calls download and reload concurrently.
		Thread t = new Thread(new LcrDownloadRunnable(context, notifyUser, tableName, alert));
		t.start();
	}

	public static void setRoaming(boolean _isRoaming) {
		AppUtils.log(LOG_TAG, "Changing roaming status from "
				+ isRoaming + " to " + _isRoaming, LogLevel.DEBUG);
		isRoaming = _isRoaming;
	}
	
	/**
	 * Compares the entry's code with the first three characters of
	 * TelephonyManager.getNetworkOperator(), the mobile country code, querying telephony again for
	 * every entry checked.
	 */
	private static boolean isCountryCodeMatch(LcrEntry entry) {
	
                String homeMnc = "";
                String varMnc = "";
                try {
			TelephonyManager telMgr = (TelephonyManager)SipService.getInstance().getSystemService("phone");
	
	
			// With no operator, homeMnc stays empty, so only null or "*" codes match (or a getter
			// returning an empty string), and a toast is shown for each entry checked.
			if(AppUtils.isEmpty( telMgr.getNetworkOperator()))
			{
				AppUtils.showToast( "Not registered on mobile network");
			
				AppUtils.log( LOG_TAG, "Cannot retrieve operator numeric name, not registered on mobile network! (missing SIM?)", LogLevel.WARNING);
			}
			
			else {
				varMnc = telMgr.getNetworkOperator();
				homeMnc = varMnc.substring(0,3);
			}
		} catch (Exception e) {
			AppUtils.showToast( "Not registered on network");
			
			AppUtils.logError( LOG_TAG, "Error when trying to get the network operator's name: ", e);
			homeMnc = "";
		}
	        boolean countryCodeMatch = false;
		
		if( entry.mobileCountryCode == null )
			countryCodeMatch = true; // check is disabled, all match
	        else if("*".equalsIgnoreCase(entry.mobileCountryCode) || entry.getMobileCountryCode().equalsIgnoreCase(homeMnc))
		{
	            countryCodeMatch=true;
	            AppLog.logDebug(LOG_TAG, entry.mobileCountryCode + " == * || " + entry.getMobileCountryCode() + " == " +  homeMnc + " -> countryCodeMatch");
		}
	        else
	        {
	        	countryCodeMatch = false;
	        	AppLog.logDebug(LOG_TAG, "country code does not match: curEntry.mMobileCountryCode = " + entry.mobileCountryCode + "homeMcc: " + homeMnc);
	        }

	   return countryCodeMatch;
	}

	/**
	 * No separator is added, so this names a file inside the app directory only if that path ends
	 * with one.
	 */
	private static String getLcrFilePath() {
		return AppUtils.getAppDirectory() + DialerConstants.LCR_FILE_NAME;
	}

	  
	/**
	 * Return the loaded LCR table.
	 */
	private static Vector getTable() {
		return m_lcrEntries;
	}

  /**
   * Runs on the worker thread: blocks on the download, then reloads.
   */
  static void downloadLcrTableNow(final Context context, final boolean notifyUser, final String tableName, final AlertMessageListener alert) {
		DownloadResult lcrResult;
		try {
		  LcrRefresher mLcrRefresher = new LcrRefresher();
			lcrResult = mLcrRefresher.downloadLcr(tableName);
			AppLog.logDebug(LOG_TAG, "(alert != null): " + (alert != null));
			
			// A null result skips notification and the stored flag, but the table is still
			// reloaded below.
			if(lcrResult!=null) {
				AppLog.logDebug(LOG_TAG, "downloadLcrTable: " + lcrResult.isSuccessful());
				// LcrResultNotifier shows UI, so it is posted to the main looper rather than run
				// here.
				mainHandler.post(new LcrResultNotifier(lcrResult, notifyUser, alert, context));
				SettingsStore.setLcrDownloadSuccessful(SipService.getInstance(), lcrResult.isSuccessful());
			}
		} catch (Exception e) {
			AppUtils.logError( LOG_TAG, "Exception while downloading LCR table: ", e);
		}
		// Reloads after success, failure or an exception, so the table reflects whatever file
		// exists now.
		loadTable();
	}
  
  /**
   * Bound to the main looper at class initialisation, so posts from any thread run on the UI
   * thread.
   */
  static final Handler mainHandler = new Handler(Looper.getMainLooper());	
}

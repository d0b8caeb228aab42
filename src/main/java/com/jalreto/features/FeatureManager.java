package com.jalreto.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.features.DtmfHelper;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ConfigDownloader;
import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.jalreto.mcclient.service.ui.AlertMessageListener;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.nordemex.nfonclient.gui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the FeatureManager class. It provides methods to initialize and
 * query the feature list.
 */
public final class FeatureManager
{
    /**
     * Feature string for dialing.
     */
    public static final String DIAL_FEATURE = "FDial:Dial";
    
    /**
     * Label used for regular call to voice mail.
     */
    public static final String VOICE_MAIL_LABEL = "Call Voice Mail";
    
    /**
     * Key for voicemail number.
     */
    public static final String VOICEMAIL_NUMBER_KEY = "VOICEMAILNUMBER";
    
    /**
     * Label used for SIM switch feature
     */
    public static final String SIM_SWITCH_LABEL = "Perform SIM Switch";
    
    /**
     * Key for the take number feature.
     */
    public static final String TAKE_NUMBER_KEY = "TAKENUMBER";
    
    /**
     * feature id for dialing
     */
    public static final long DIAL_FEATURE_ID = 103;
    
    /**
     * feature id for Call Handover
     */
    public static final long HANDOVER_FEATURE_ID = 118;
    
    /**
     * feature id for Call Back
     */
    public static final long CALL_BACK_FEATURE_ID = 106;
    
    /**
     * feature id for SIM Switch
     */
    public static final long SIM_FEATURE_ID = 101;
    
    /**
     * feature id for Status 
     */
    public static final long STATUS_FEATURE_ID = 102;
    
   /**
    * This is the feature table.
    */
    public static String[][] featureTable;

   
   /**
    * Comparison kinds produced by toCompareOp and consumed by compareValues; the values must stay
    * distinct.
    */
   private static final int CMP_LESS_EQUAL = 0;
   
   private static final int CMP_LESS = 1;
   
   private static final int CMP_EQUAL = 2;
   
   /**
    * Left padding for complexity codes shorter than eight characters, so the code is right aligned
    * and fields are found at fixed offsets.
    */
   private static final char PAD_CHAR = 'X';

   public static int activeCount = 0;

   /**
    * raw features which are create from the feature file had been added or not 
    */
   public static boolean rawFeaturesAdded = false;
   public static boolean useCustomFile = false;
   private static boolean hasInCallFeature = false;
   private static boolean dndEnabled = false;

   public static boolean featuresReady = true;
   public static boolean featuresLoaded = true;
   
   private static String LOG_TAG = "FmcFeatures";
   
   /**
    * This vector holds the features.
    */
   public static Vector features;
   
   /**
    * Bound to the main looper, so download results are shown on the UI thread.
    */
   private static Handler mainHandler = new Handler(Looper.getMainLooper());
   
   /**
    * Maps a complexity operator to a comparison function; unknown operators
    * map to CMP_LESS_EQUAL.
    * @param complexityOperator
    * @return
    */
   private static int toCompareOp(int complexityOperator) {
       int rC;
       // Operator 0 and any unrecognised value, including Integer.MAX_VALUE from an unparsable hex
       // digit, fall back to less-or-equal.
       switch (complexityOperator) {
           case 0:
               rC = CMP_LESS_EQUAL;
               break;
           case 1:
               rC = CMP_LESS;
               break;
           case 2:
               rC = CMP_EQUAL;
               break;
           default:
               rC = CMP_LESS_EQUAL;
       }
       return rC;
   }

   
   /**
    * This returns the label of the feature with a specific code.
    * 
    * @param num
    *            the code which is used to lookup the feature
    * @return
    */
   public static String getFeatureLabel(long num)
   {
      FeatureCommand tempFeat;
      // Linear scan in list order; with duplicate ids the first match wins. An unknown id yields
      // the empty string, not null.
      for (Enumeration e = features.elements(); e.hasMoreElements();)
      {
         tempFeat = (FeatureCommand) e.nextElement();
         if (tempFeat.getId() == num)
            return tempFeat.getLabel();
      }
      return "";
   }

   /**
    * This method returns the formatted number string to dial, using the Dial
    * feature and a number string to dial.
    * 
    * @param number
    *           the number string to dial
    * @return number string that should be dialed after a lookup of the feature
    *         list
    */
   public static String formatDialNumber(String number)
   {
      FeatureCommand tempFeat;
      // Only the first feature with DIAL_FEATURE_ID is used; its label serves as the dial prefix
      // and its dial suffix is appended.
      for (Enumeration e = features.elements(); e.hasMoreElements();)
      {
         tempFeat = (FeatureCommand) e.nextElement();
         if (tempFeat.getId() == DIAL_FEATURE_ID)
         {
            return DtmfHelper.buildDtmfSequence(tempFeat
                     .getLabel(), number, tempFeat.getDialSuffix());
         }
      }
      // No Dial feature loaded yields an empty dial string rather than the plain number.
      return "";
   }

   /**
    * Initializes the feature list. The list is read from the customized,
    * the alternative or the default feature file.
    */
   public static void initFeatures(Context context)
   {
       AppLog.logDebug(LOG_TAG, "@ initFeatures for brand: " + MCClient.brand);
       
       // A null context falls back to the application context, because the resources and files
       // directory below require a real one.
       if (context == null) {
           context = AppUtils.getAppContext();
       }
       
       AppUtils.getInstance();

      InputStreamReader isr = null;
      String featureConfigFileName = null;
      
      try
      {
         FileInputStream finputStream = null;
         boolean customFeaturesEnabled;
         // A failure while reading the setting is treated as disabled, so the custom file is
         // skipped and the default chain is used.
         try {
            customFeaturesEnabled = AppSettings.isCustomFeatureFileEnabled();
         } catch (Exception e) {
            AppLog.logException(e);
            customFeaturesEnabled = false;
         }
         // Look for the customized feature file
         featureConfigFileName = StoragePaths.getLogDir() + "feature_c.txt";
         File customFile = new File(featureConfigFileName);
         AppUtils.log(LOG_TAG,"Check for customized feature in this location: " + featureConfigFileName, LogLevel.DEBUG);
         // External storage is checked first; when it is unavailable or has no file, the internal
         // files directory copy is tried instead.
         if(!StoragePaths.isExternalStorageAvailable() || !customFile.exists()) {
            // Fall back to the customized feature file in internal storage
            AppUtils.log(LOG_TAG,"Customized feature file not found on external storage, trying internal storage instead", LogLevel.DEBUG);
            customFile = new File(context.getFilesDir().getAbsolutePath() + File.separator +
                  "feature_c" + ".txt");
            AppUtils.log(LOG_TAG,"Does the customized feature file exist in internal storage?: " + customFile.exists(), LogLevel.DEBUG);
         }

         // Get file name as defined in string resource
         String rootDirectory = AppUtils.getRootDirectory(context);
         String zipFileName = context.getResources().getString(R.string.dtmf_config_file_name);
         String altZipFileName = context.getResources().getString(R.string.alternative_dtmf_config_file_name);
         featureConfigFileName = rootDirectory + zipFileName;
         String altFeatureConfigFileName = rootDirectory + altZipFileName;
         File altfileExistsCheck = new File(altFeatureConfigFileName);
         AppUtils.log(LOG_TAG,"choose a feature file: customized? " + customFile.exists(), LogLevel.DEBUG);
         
         // Warn if the customized feature file is empty; the default file is used instead
         if (customFile.exists() && customFile.length() == 0) {
	        	NotificationHelper nH = new NotificationHelper(SipService.getInstance());
	        	nH.showNotification(
	        		"Customized feature file is empty, using the default file instead.");
         }
         // Order of preference: enabled, non-empty custom file, then a previously downloaded
         // alternative file, then the standard file.
         if (customFeaturesEnabled && customFile.exists() && customFile.length() != 0)
         {
            useCustomFile = true;
            AppUtils.log(LOG_TAG,"use the customized file", LogLevel.DEBUG);
            finputStream = new FileInputStream(customFile);
         }
         else
         {
        	 /*
 			 * if there's a feature file from a previous download, take it
 			 */
 			if(altfileExistsCheck.exists()) {
 			   useCustomFile = false;
 			   AppUtils.log(LOG_TAG,"use the altConfigFile file", LogLevel.DEBUG);
 			   finputStream = new FileInputStream(altfileExistsCheck);
 			} else {
 			   useCustomFile = false;
 			   AppUtils.log(LOG_TAG,"use the ConfigFile file", LogLevel.DEBUG);
               File file = new File(featureConfigFileName); // try to open the standard feature file
               // First run: the standard file is created from the bundled raw resource so later
               // loads read from disk.
               if (! file.exists()) {
                  // Copy the default feature file from the raw resources
                  try {
                     File dir = new File(rootDirectory);
                     dir.mkdir();
                  } catch (Exception e) {
                     AppUtils.log(LOG_TAG, e);
                  }
                  file.createNewFile();
                  FileOutputStream fileOutStream = new FileOutputStream(file);
                  InputStream inputStream=context.getResources().openRawResource(R.raw.dtmf_config);

                  int bytes_read;
                  byte[] buffer = new byte[1024];

                  // read returns -1 at end of stream; zero-byte reads are written as no-ops and
                  // the loop continues.
                  while( (bytes_read = inputStream.read(buffer)) >= 0) {
                     fileOutStream.write(buffer, 0, bytes_read);
                  }
                  fileOutStream.close();
                  inputStream.close();
               }
 			   finputStream = new FileInputStream(file);
 			}
         }

         // Init the vector which holds the features
         isr = new InputStreamReader(finputStream, "UTF-8");
         String inLine = "";
         short searchLine = 1;
         char readCh;
         // The list and the flags are rebuilt from scratch on every load, so a reload never keeps
         // features from an earlier file.
         features = new Vector();
         hasInCallFeature = false;
         dndEnabled = false;

         // Reads line by line and creates features
         while ((readCh = (char) isr.read()) != '\uffff')
         {

            // Read the feature file until the next linebreak
            if (readCh != '\n')
            {
               // Lines are split on '\n' only; a trailing '\r' stays in the line, and the last
               // line is dropped if it has no final newline.
               inLine += readCh;
            }
            else
            {
               // A second feature list ends the reading
               if (("# DTMFLIST".compareTo(inLine.trim()) == 0)
                        && (searchLine == 0))
               {
                  break;
               }

               // Lines before the first header are skipped. The header line itself is not parsed,
               // because searchLine only changes after this check.
               if (searchLine == 0)
               {
                   FeatureCommand newCommand = FeatureCommand.fromLine(
                           inLine, features);

                   AppUtils.getInstance();

                   if (newCommand.isActive())
                   {
                       features.addElement(newCommand);
                       
                       // The in-call check runs first, so an id that matches both the in-call and
                       // the DND test only counts as in-call. With several in-call features, the
                       // last one read sets MCClient.inCallFeatureId.
                       if (AppUtils.isInCallFeatureId(newCommand.getId()))
                       {
                           hasInCallFeature = true;
                           MCClient.inCallFeatureId = newCommand.getId();
                       }
                       else if (AppUtils.isDndFeatureId(newCommand.getId()))
                       {
                           dndEnabled = true;
                       }
                   }
                   else
                   {
                       // The feature is not active
                       AppUtils.log(LOG_TAG, "Feature " 
                               + newCommand.getName() 
                               + " is not active" 
                               + " => ignore", 
                               LogLevel.INFO);
                   }
               }

               // The list of features has begun, so create features from now on
               if (("# DTMFLIST".compareTo(inLine.trim()) == 0)
                        && (searchLine == 1))
               {
                  searchLine = 0;
               }
               inLine = "";
            }
         }
         
         // Update the DND (do not disturb) toggle
         try
         {
            // A failure here is only logged, so the hard-coded features are still appended below.
            MCClient.getInstance().setDndEnabled(dndEnabled);
         }
         catch (Exception dndException)
         {
            AppUtils.log(LOG_TAG, "Exception happens when try to update the DND toggle: ", dndException);
         }

         // Add hard coded features
         AppUtils.getInstance();
         AppUtils.getInstance();

         // The Status feature is appended only when the file did not already provide a feature
         // with id 109.
         if (!AppUtils.isStatusFeatureDisabled() && !AppUtils.isStatusFeatureHidden() && FeatureCommand.findById(
                  109L, features).getId() == -1L)
         {
            features.addElement(FeatureCommand.fromLine("Status,4,109,1,0,-1,-,0,,,", features));
         }

         // The handover feature is always added
         AppUtils.getInstance();
         // Appended after the file's features, so lookups by id find a file entry with the same id
         // first.
         features.addElement(FeatureCommand.fromLine("Handover,01,01,1,11000001,0,-,0,FDial:Dial,", features));
         
         if (AppSettings.isSimSwitchEnabled())
         {
            AppUtils.getInstance();
            features.addElement(FeatureCommand.fromLine("SIM Switch,03,03,1,0,1,-,0,Perform SIM Switch,", features));
         }
         
         AppUtils.log(LOG_TAG, "Raw Features added", LogLevel.DEBUG);
         // Stays unchanged if any step above throws; features may then hold a partial list.
         rawFeaturesAdded = true;
         featuresLoaded = true;
      } catch (Exception e) 
      {
          AppUtils.log(LOG_TAG, e);
      } finally {
    	  // Only the reader is closed; it also closes the underlying file stream, which is left
    	  // open if creating the reader fails.
    	  if (isr != null)
             try {
                isr.close();
             } catch (IOException e) {
                AppUtils.log(LOG_TAG, "init(): Exception when closing stream: " + e.toString(), LogLevel.DEBUG);
             }
      }
   }
   
   /**
    * @param context
    * @param failed
    */
   public static void downloadFeaturesNow(final Context context, final boolean failed)
   {
      // Runs on the calling thread, with a null url and setting key.
      downloadFeaturesInternal(context, failed, null, null, null);
   }
   
   public static void downloadFeaturesAsync(final Context context, final boolean failed, 
           final String url, AlertMessageListener toastListener, String settingKey)
   {
       AppUtils.log(LOG_TAG, "downloadFeaturesAsync..... ", LogLevel.DEBUG);
       new FeatureDownloadThread(context, failed, url, toastListener, settingKey).start();
   }

   /**
    * Adds the hard coded features.
    */
   private static void addRawFeatures()
   {
      if (!AppUtils.isStatusFeatureDisabled() && !AppUtils.isStatusFeatureHidden() && FeatureCommand.findById(
               109L, features).getId() == -1L)
      {
         features.addElement(FeatureCommand.fromLine("Status,4,109,1,0,-1,-,0,,,", features));
      }
      AppUtils.getInstance();
      features.addElement(FeatureCommand.fromLine("Handover,01,01,1,11000001,0,-,0,FDial:Dial,", features));
      if (AppSettings.isSimSwitchEnabled())
      {
         AppUtils.getInstance();
         features.addElement(FeatureCommand.fromLine("SIM Switch,03,03,1,0,1,-,0,Perform SIM Switch,", features));
      }
   }

   /**
    * Downloads a new feature file in a background thread.
    */
   public static void downloadFeaturesInBackground(final Context context, final boolean failed)
   {
      downloadFeaturesAsync(context, failed, null, null, null);
   }
   
   /**
    * Downloads the feature file and posts the result to the main thread.
    * @param context
    * @param failed
    * @param url
    * @param toastListener
    * @param settingKey
    */
   static void downloadFeaturesInternal(final Context context, final boolean failed, 
           final String url, AlertMessageListener toastListener, String settingKey)
   {
		      try {
		    	  ConfigDownloader cMgr = new ConfigDownloader();
	              final DownloadResult result = cMgr.download(url, settingKey);
	                // A null result is silently ignored: nothing is shown and the downloaded flag
	                // is left as it is.
	                if (result != null) {
	                    mainHandler.post(new FeatureDownloadTask(context, result, failed, toastListener));
	                    // Recorded right after posting, so the flag may be stored before the task
	                    // on the main thread has reloaded the features.
	                    SettingsStore.setFeaturesDownloaded(SipService.getContext(), result.isSuccessful());
	                }
		         } catch (Exception exception) {
		             AppUtils.log(LOG_TAG, "Exception while downloading features: ", exception);
		        }
   }

   /**
    * Determines whether a feature has an in call or out call complexity
    * @param complexityCode complexity code of the feature
    * @return <code>true</code> if feature is of type in call, 
    *          <code>false</code> if feature is of type out call
    */
   public static boolean isInCallFeature(String complexityCode) 
   {
      // The in-call/out-call flag sits in the last two characters. A short code such as "1" pads
      // to "XXXXXXX1"; because index 6 is the pad character, only the last digit is parsed.
      String code = padFeatureCode(complexityCode);
      int inCallVsOutCallInt;
      if (code.charAt(6) == PAD_CHAR) 
      {
         inCallVsOutCallInt = parseHexField(code, 7, 8);
      } else 
      {
         inCallVsOutCallInt = parseHexField(code, 6, 8);
      }
      switch (inCallVsOutCallInt) 
      {
         case 0: 
         {
            return false;
         }
         case 1: 
         {
            return true;
         }
         default:
         {
            // Any other value, including Integer.MAX_VALUE from a non-hex field, throws rather
            // than guessing.
            throw new IllegalStateException("inCallVsOutCallInt: not 0 or 1");
         }
      }
   }
   
   /**
    * Operator 1 tests value >= complexity, not strictly less, despite the name CMP_LESS.
    */
   private static boolean compareValues(int compareOp, int complexity, int value) {
       switch (compareOp) {
           case CMP_LESS_EQUAL:
               return value <= complexity;
           case CMP_LESS:
               return value >= complexity;
           case CMP_EQUAL:
               return value == complexity;
           default:
               throw new IllegalArgumentException("Invalid comparison function: " + compareOp);
       }
   }
   
   /**
    * Checks whether the given values satisfy the comparisons encoded in an
    * in call complexity code.
    * @param complexityCode
    * @param uiCC
    * @param intCC
    * @return
    */
   public static boolean matchesCodes(String complexityCode, int uiCC, int intCC) {
       boolean res = false;
       // Layout after padding: digit 0 is the comparison for intCC, digit 1 is the comparison for
       // uiCC, digits 2-3 give the intCC bound and 4-5 the uiCC bound (all hex). Example:
       // "00100401" means intCC <= 0x10 and uiCC <= 0x04.
       String key = padFeatureCode(complexityCode);
       // Parse all fields:
       if (isInCallFeature(key)) {
           int ccContains = parseFirstField(key);
           int ccExists = parseSecondField(key);
           int ccFirst = parseHexField(key, 2, 4);
           int ccLast = parseHexField(key, 4, 6);        
           res = compareValues(ccContains, ccFirst, intCC) && 
                compareValues(ccExists, ccLast, uiCC);
       } 
       // Out-call codes never match.
       return res;
   }
   
   public static boolean hasAllFeatures(long[] featureIds) {
       // Every id must be present; an empty array returns true.
       for (int i = 0; i < featureIds.length; i++) {
           boolean hasFeature = false;
           for (Enumeration e = features.elements(); e.hasMoreElements();) {
               if (((FeatureCommand) e.nextElement()).getId() == featureIds[i]) {
                   hasFeature = true;
               }
           }
           if (!hasFeature) {
               return false;
           }
       }
       return true;
   }
   
   
   /**
    * @param key
    * @param beginIndex
    * @param endIndex
    * @return
    */
   private static int parseHexField(String key, int beginIndex,
           int endIndex) {
       String hexStr = key.substring(beginIndex, endIndex);
       // An unparsable field returns Integer.MAX_VALUE instead of throwing; callers treat it as an
       // unknown value.
       int rC = Integer.MAX_VALUE;
       try {
           rC = Integer.parseInt(hexStr, 0x10);
       } catch (NumberFormatException nfEx) {
           // do nothing
       }
       return rC;
   }
   
   /**
    * @param key
    * @return
    */
   private static int parseFirstField(String key) {
       return toCompareOp(parseHexField(key, 0, 1));
   }


   /**
    * @param key
    * @return
    */
   private static int parseSecondField(String key) {
       return toCompareOp(parseHexField(key, 1, 2));
   }


   /**
    * Pads a feature code to an 8-character string (pads with X's)
    * @param complexityCode
    * @return
    */
   private static String padFeatureCode(String complexityCode) {
       String rC = complexityCode;
       // Codes of eight characters or more are returned unchanged; the longer ones are then read
       // only in their first eight positions.
       if (complexityCode.length() < 8) {
           int xCount = 8 - complexityCode.length();
           StringBuffer xes = new StringBuffer();
           for (int i = 0; i < xCount; i++) {
               xes.append(PAD_CHAR);
           }
           rC = xes.toString() + complexityCode;
       }
       return rC;
   }

    /**
     * Returns the feature associated with the passed-in ID.  This is a mutable
     * object that other code can modify - use with caution!
     * @param id
     * @return
     */
    public static FeatureCommand findFeatureById(long id) {
        return FeatureCommand.findById(id, features);
    }
    
    /**
     * Returns the feature with the passed-in name.  This is a mutable
     * object that other code can modify - use with caution!
     * @param name
     * @return
     */
    public static FeatureCommand findFeatureByName(String name) {
        return FeatureCommand.findByName(name, features);
    }
    

   /**
    * @param feature
    * @return
    */
   public static String getFeatureName(long feature)
   {
      FeatureCommand tempFeat;
      for (Enumeration e = features.elements(); e.hasMoreElements();) {
         tempFeat = (FeatureCommand) e.nextElement();
         if (tempFeat.getId() == feature) {
            return tempFeat.getName();
         }
      }
      return "";
   }

   /**
    * @return
    */
   private static boolean hasInCallFeatureFlag()
   {
      return hasInCallFeature;
   }
   
   /**
    * @return
    */
    public static boolean isDndEnabled()
    {
        return dndEnabled;
    }

   /**
    * Returns the ids of the features configured as hidden, or null if none
    * are configured.
    * @return
    */
   private static int[] getHiddenFeatureIds()
   {
      String hideFeaturesStr = null;
      try {
    	  AppUtils.log(LOG_TAG,"Start getting hideFeaturesStr...........hideFeaturesStr = " + hideFeaturesStr, LogLevel.DEBUG);
    	  hideFeaturesStr = AppSettings.getHideFeatures();
      } catch (Exception e)
       {
          AppUtils.log(LOG_TAG, e);
          hideFeaturesStr = null;
      }
      AppUtils.log(LOG_TAG,"dealing with hideFeaturesStr...........hideFeaturesStr = " + hideFeaturesStr, LogLevel.DEBUG);
      // Only a single id is supported; a value that fails to parse gives an array holding -1.
      if (!AppUtils.isEmpty(hideFeaturesStr)) {
    	  long id = -1;
          try {
        	  id = Long.parseLong(hideFeaturesStr);
          } catch (Exception e) {
        	// just log
            AppUtils.log(LOG_TAG, e.toString() + " ----trying to parse " + hideFeaturesStr + " into Integer but failed", LogLevel.DEBUG);
          }
          return AppUtils.toIntArray(Long.valueOf(id));
      }
      return null;
   }

}

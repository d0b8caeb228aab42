/*
 * Base class for log writers on external storage, plus static file helpers. Subclasses supply the
 * writer and the file. openWriter registers the instance in the shared instances list, rotates the
 * file when it exceeds 1,000,000 bytes, and opens an appending writer. The static writable and
 * available flags come from the storage state at class load and are refreshed by
 * onStorageStateChanged, which closes or reopens the writer of each registered instance.
 * onLogOpened schedules a LogRotateTask on the shared timer, and stopRotationTimer cancels it.
 */
package com.jalreto.mcclient.service;

import android.os.Environment;
import android.util.Log;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.gui.MCClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StoragePaths {
	
	private static final String logTag = "SDCardHandler";
	
	protected abstract BufferedWriter getWriter();
	protected abstract void setWriter(BufferedWriter writer);
	protected abstract File getFile();
	
	/**
	 * One timer shared by all instances; it runs the rotation task in the background.
	 */
	public static Timer timer = new Timer();
    public static TimerTask flushTask = null;
    
    /**
     * True when storage is mounted either read-write or read-only; writable is true only for
     * read-write.
     */
    private static boolean available = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED) ||
            Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED_READ_ONLY);
    
    private static boolean writable = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);

	/**
	 * Registered instances, used by LogRotateTask and onStorageStateChanged; instances join in
	 * openWriter and leave in closeWriter.
	 */
	static final List instances = Collections.synchronizedList(new ArrayList(2));

	/**
	 * Will attach the given File to the writer if it exists and can be written
	 * 
	 * @param file the log file
	 * @return true on success, false if the file is missing, not writable or could not be opened
	 */
	protected final boolean openWriter(final File file) {
		// The contains check keeps a reopened instance from being listed twice.
		if (!instances.contains(this))
			instances.add(this);
		
		if (writable && file.exists() && file.canWrite()) {
			// Rotating before opening means the new FileWriter, in append mode, creates an empty
			// file at the original path.
			if (file.length() > 1000000L)
				rotateFile(file);
			
			try {
				setWriter(new BufferedWriter(new FileWriter(file, true)));
				return true;
			} catch (IOException ex) {
				return false;
			}
		}
		return false;
	}

	protected final void write(final String str)
		throws IOException
	{
		// Flushing after each string puts the text in the file at once; while storage is not
		// writable the string is silently dropped.
		if (writable) {
			getWriter().write(str);
			getWriter().flush();
		}
	}
    public final void closeWriter() {
		// Removed first, so timer and storage-state callbacks stop touching this writer; close
		// errors are ignored.
		instances.remove(this);
		
		try {
			if (getWriter() != null)
				getWriter().close();
		}
		catch (final IOException ex) {}
	}
	protected final void rotateIfTooLarge() {
		try {
			// Uses >= where openWriter uses >, so a file of exactly 1,000,000 bytes is rotated
			// here but not when it is opened.
			if (getFile().length() >= 1000000L) {
				if (rotateFile(getFile()))
					setWriter(new BufferedWriter(new FileWriter(getFile(), true)));
			}
		} catch (final Exception ex) {
			Log.d("SDCardHandler", getFile().getPath() + " could not be read or backed up!");
		}
	}
	
	private void updateWriter() {
		if (!writable) {
			if (getWriter() != null) {
				try {
					getWriter().close();
					AppLog.logDebug(logTag, "File writing on external storage has been closed!");
				} catch (IOException ex) {
					AppLog.logDebug(logTag, "Error while closing BufferedWriter!");

				}
				
			}
		} else {
			if (getWriter() == null) {
				try {
					setWriter(new BufferedWriter(new FileWriter(getFile(), true)));
					AppLog.logDebug(logTag, "File writing on external storage has been opened!");
				} catch (IOException ex) {
					AppLog.logDebug(logTag, "Could not create new BufferedWriter for logging!");

				}				
			}
		}
	}
	
	private static boolean writeStreamToFile(final InputStream stream, final File file, final boolean logContent) {
		if (writable) {
			// The reader wraps the caller's stream, and closing it in finally closes that stream
			// too.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			final StringBuffer content = new StringBuffer();
			Writer bufferedWriter = null;
			try {
				bufferedWriter = new BufferedWriter(new FileWriter(file));
				
				// copies lines until the first empty one
				while (true) {
					final String line = reader.readLine();
					if (AppUtils.isEmpty(line))
						break;
					bufferedWriter.write(line + "\n");
					if (logContent)
						content.append(line + "\n");
				}
				bufferedWriter.close();
				if (logContent)
					AppLog.logInfo(logTag, content.toString());
				
				return true;
			}
			catch (final Exception ex) {
				AppLog.logError(logTag, "Error writing data in " + file.getPath());
				return false;
			}
			finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					}
					catch (final IOException ex) {}
				}
				try {
					reader.close();
				}
				catch (final IOException ex) {}
			}
		}
		
		return false;
	}
	
	public static boolean overwriteFile(final String data, final File file) {
		return writeToFile(data, file, false);
	}
	
	/**
	 * append false truncates the file first; success is set only after the flush, and a failed
	 * close is logged without changing the result.
	 */
	private static boolean writeToFile(final String data, final File file, final boolean append) {
		if (writable) {
			Writer bufferedWriter = null;
			boolean success = false;
			try {
				bufferedWriter = new BufferedWriter(new FileWriter(file, append));
			
				bufferedWriter.write(data);
				bufferedWriter.flush();
				
				success = true;
			}
			catch (final Exception ex) {
				AppLog.logError(logTag, "Error writing data in " + file.getPath());
			}
			finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					}
					catch (final Exception ex) {
						AppLog.logError(logTag, "Error closing the bufferedWriter. ");
					}
				}
			}
			
			return success;
		}
		else {
			AppLog.logError(logTag, "Error writing data in " + file.getPath() + "; storageWriteable: " + writable);
		}
		
		return false;
	}
	
	public static File openFile(final String filename) {
		// Creates missing parent directories and an empty file when storage is writable, but
		// returns the File whether or not creation worked.
		return ensureFile(new File(filename));
	}
	
	public static boolean deleteFile(final File file) {
		// Returns false when storage is not writable or the file is missing.
		if (writable && file.exists()) {
			return file.delete();
		}

		return false;
	}
	
	public static boolean appendToFile(final String data, final File file) {
		return writeToFile(data, file, true);
	}
	
	private static File ensureFile(final File file) {
		if (writable) {
			if (!file.exists()) {
				AppLog.logDebug(logTag, file.getAbsolutePath() + " does not exist, make a new one");
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				
				try {
					if (file.getParentFile().canWrite()) {
						file.createNewFile();
					}
					else {
						AppUtils.log(logTag, "Directory '" + file.getParentFile().getPath() + "' is not writeable!", LogLevel.ERROR);
					}
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
		}
		return file;
	}
	
	public static boolean deleteFile(final String absolutePath) {
		File file = new File(absolutePath);
		return deleteFile(file);
	}
	
	/**
	 * Keeps one backup: for example app.log becomes app.log.bak. Any existing .bak is deleted
	 * first so the rename target is free. Returns false when storage is not writable or the rename
	 * fails.
	 */
	private static boolean rotateFile(final File file) {
		if (writable) {
			try {
				final String filename = file.getPath();
				
				final File backupFile = new File(filename + ".bak");
				if (backupFile.exists()) {
					backupFile.delete();
				}
				if (file.renameTo(backupFile)) {
					final File original = new File(filename);
					
					return true;
				}
			} catch (Exception ex) {}
		}		
		
		return false;
	}
	
	public static void onStorageStateChanged() {
		final String state = Environment.getExternalStorageState();
        
		// Mounted means read-write; mounted read-only means available but not writable; any other
		// state means neither.
		if( Environment.MEDIA_MOUNTED.equals(state) ) {
            writable = true;
            available = true;
        } else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
            available = true;
            writable = false;
        } else {
            writable = false;
            available = false;
        }
		
		Log.d(logTag, "SDCard state changed! Available: " + available + ", writeable: " + writable);
		
		if (instances != null) {
			for (final StoragePaths current : (List<StoragePaths>) instances) {
				if (!writable) {
					if (current.getWriter() != null) {
						try {
							current.getWriter().close();
							AppLog.logDebug(logTag, "File writing on external storage has been closed!");
						} catch (IOException ex) {
							AppLog.logDebug(logTag, "Error while closing BufferedWriter!");

						}
						// Setting the writer to null lets the reopen branch create a fresh writer
						// when storage becomes writable again.
						current.setWriter(null);
						
					}
				} else {
					if (current.getWriter() == null) {
						try {
							current.setWriter(new BufferedWriter(new FileWriter(current.getFile(), true)));
							AppLog.logDebug(logTag, "File writing on external storage has been opened!");
						} catch (IOException ex) {
							AppLog.logDebug(logTag, "Could not create new BufferedWriter for logging!");

						}				
					}
				}
			}
		}
	}
	
	public static File getExternalDirectory() {
		return Environment.getExternalStorageDirectory();
	}
	
	public static String getLogDir() {
		// Ends with a separator, so callers can append a file name directly.
		return Environment.getExternalStorageDirectory() + File.separator + MCClient.appDirectoryName + File.separator;
	}
	
	/**
	 * Root of the external storage, ending with a separator.
	 */
	public static String getExternalRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
	
	public static boolean isExternalStorageAvailable() {
		return available;
	}
	
	public static boolean isExternalStorageWritable() {
		return writable;
	}
	
	public static void onLogOpened() {
		// Only one rotation task exists at a time; repeated calls do nothing while it is
		// scheduled.
		if (flushTask == null) {
			flushTask = new LogRotateTask();
	        // First run after 1000 ms, then every 600000 ms, which is ten minutes.
	        timer.scheduleAtFixedRate(flushTask, 1000L, 600000L);
		}
	}
	
	public static void stopRotationTimer() {
		if (flushTask != null) {
    		// A cancelled TimerTask cannot be rescheduled, so onLogOpened creates a new
    		// one. The shared Timer stays alive.
    		flushTask.cancel();
    		flushTask = null;
    	}
	}

	/**
	 * Returns the client's folder on the external storage, where the custom feature file and the
	 * LCR table may lie; it ends with a separator.
	 */
	public static String getExternalPath() {
		return getLogDir();
	}

	/**
	 * Same as getExternalPath.
	 */
	public static String getExternalStorageDir() {
		return getLogDir();
	}
}

package com.jalreto.mcclient.service;

import android.util.Log;

import com.jalreto.mcclient.AppSettings;

import java.util.Iterator;
import java.util.Set;

public final class DebugInfo
{
	/**
	 * Method returns a String containing information about the running threads in the process
	 * where the client is running 
	 */
	public static String getThreadsInfo()
	{
		// Binder threads and threads in the "system" group are only counted; every other thread is
		// listed by itself.
		StringBuilder sb = new StringBuilder(250);

		try
		{
			sb.append("\nThreads:\n");

			int binderCount = 0;
			int systemCount = 0;
			Thread thread;
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			Iterator<Thread> iter = threadSet.iterator();
			while (iter.hasNext())
			{
				thread = iter.next();
				if (thread.getName().startsWith("Binder_"))
				{
					binderCount++;
				}
				else if ("system".equals(thread.getThreadGroup().getName()))
				{
					systemCount++;
				}
				else
				{
					sb.append(thread.toString() + "\n");
				}
			}

			sb.append("Nr System Threads: " + systemCount + "\n");
			sb.append("Nr Binder Threads: " + binderCount + "\n");
		} catch (Exception ex)
		{
			Log.e("LogUtil", "getThreadsInfo() - exception occurred:", ex);
		}

		return sb.toString();
	}

	/**
	 * Returns the service info text from the settings, or an empty string
	 * if it cannot be read
	 */
	public static String getServiceInfo()
	{
		// Stays empty if reading the setting throws.
		String mServiceInfo = "";
		try
		{
			mServiceInfo = AppSettings.getServiceInfoText();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return mServiceInfo;
	}
}

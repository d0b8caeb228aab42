/*
 * Mutable record of one cached log line; AppLog reuses evicted instances.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.LogLevel;

public final class LogEntry {

    public long timestamp;

    public LogLevel level;

    public String tag;

    public String message;

}

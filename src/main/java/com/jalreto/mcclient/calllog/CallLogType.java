package com.jalreto.mcclient.calllog;

/**
 * Special handling of a call in the call log.
 */
public enum CallLogType {
    /**
     * Never logged as missed. It is recorded as incoming instead.
     */
    COMPLETED_ELSEWHERE,
    NO_CALL_LOG;
}

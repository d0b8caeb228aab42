package com.jalreto.mcclient.service;

/**
 * Network over which a call is carried.
 */
public enum  NetworkType {
    /**
     * Mobile network
     */
    GSM,

    /**
     * SIP network
     */
    SIP,
}

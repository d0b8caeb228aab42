/*
 * Where log output goes: nowhere, to a terminal, or to a file.
 */
package com.jalreto.mcclient.service;

public enum LogDestination
{
	OFF, TERMINAL, FILE
}

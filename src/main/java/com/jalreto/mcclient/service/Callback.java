/*
 * No-argument action with no result that one piece of code can pass to another to invoke.
 */
package com.jalreto.mcclient.service;

public interface Callback
{
	void invoke();
}

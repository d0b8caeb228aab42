package com.jalreto.mcclient.service;

/**
 * Kind of call being placed.
 */
public enum CallType {

	/** Anonymous Call */
	ANONYMOUSCALL,
	/** Call-Back Call */
	CALLBACK,	
	/** Call-Through Call */
	CALLTHROUGH,
	/** Direct Call */
	DIRECTCALL,
	/** Feature Call */
	FEATURE,
	FEATURE_TERMINATED,
	/** Pre-Dynamic call */
	PRE_DYNAMIC;
	
		
}

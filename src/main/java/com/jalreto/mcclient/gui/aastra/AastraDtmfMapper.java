/*
 * Turns a dialed number into the digit string to be played as DTMF. getPluralString runs the
 * chain: getString may prepend the PBX exchange code, then getStringWithDefault replaces every
 * '+'. Without auto login, the user call number, '*', the PIN and '%23' go in front. Every
 * AppSettings read sits in its own try block, so a failing setting is logged and treated as empty
 * or false instead of stopping the mapping.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.features.Localizer;
import com.jalreto.mcclient.AppSettings;

/**
 * This class maps the dialed number to the dtmf digits to be played.
 * 
 */
public final class AastraDtmfMapper implements Localizer {
	
	private final String logTag = "AastraDtmfMapper";
	
	private final String inbandMappingKey = "DTMF_MAPPING_INBAND";	
	
	/**
	 * Simple constructor.
	 * 
	 * @param context
	 *            the Application context.
	 */
	public AastraDtmfMapper(Context context) {
		this.context = context;
	}
	
	/**
	 * @return the context
	 */
	private Context getContext() {
		return context;
	}

	/**
	 * The Application context
	 */
	private final Context context;
	
	@Override
	public final String getString(String xenaNumber) {
		/* Numbers without a leading +, * or # may get the exchange code prepended */
		if ((!xenaNumber.startsWith("+")) && (!xenaNumber.startsWith("*")) && (!xenaNumber.startsWith("#"))) {
			String val  = "";
			try {
				// val stays empty if the setting cannot be read, and then no prefix is added.
				val = AppSettings.getMinExternalNumberLength();
			} catch (Exception e) {
				AppUtils.log(logTag,
						"NO valid MinimumExternalNumberLength found", 
						LogLevel.ERROR);
				AppUtils.log(logTag, e);
			}
			if (!AppUtils.isEmpty(val)) {
				int minExtensionLength = 0;
				try {
					// A non-numeric value leaves minExtensionLength at 0, which also disables the
					// prefix.
					minExtensionLength = Integer.parseInt(val);
				} catch (Exception e) {
					AppUtils
							.log(logTag,
									" invalid non-numeric stored value for min ext. number length: "
											+ val, LogLevel.ERROR);
					AppUtils.log(logTag, e);
				}
				// Example: with minimum length "5" and exchange code "0", "12345" becomes
				// "012345", while "123" is returned unchanged.
				if ((minExtensionLength != 0)
						&& (xenaNumber.length() >= minExtensionLength)) {
					String val2  = "";
					try {
					val2 = AppSettings.getPbxExchangeBusinessCode();
					} catch (Exception e) {
						AppUtils.log(logTag,
								"NO valid PBXExchangeBuisnessCode value ", 
								LogLevel.ERROR);
						AppUtils.log(logTag, e);
					}
					// If the exchange code could not be read, val2 is still empty and the number
					// stays as it was.
					xenaNumber = val2 + xenaNumber;
				}
			}

		}
		return xenaNumber;
	}

	@Override
	public final String getStringWithDefault(String xenaNumber, String xenaNumberDefault) {
		// Numbers without any '+' are returned as given.
		if (xenaNumber.indexOf('+') != -1) {
			StringBuffer replace = new StringBuffer();
			try {
			replace.append(AppSettings.getPbxExchangeBusinessCode());
			// The replacement is the exchange code followed by the country code. For example, "0"
			// and "49" give "049", so "+4930" becomes "0494930".
			replace.append(AppSettings.getCountryCode());
			} catch (Exception e) {
				AppUtils.log(logTag,e);
			}
			AppUtils
					.log(logTag,
							"length of replace is ? " + replace.length(),
							LogLevel.INFO);
			// When nothing was appended, for instance because the first read threw, "00" is used
			// instead, so "+4930" becomes "004930".
			if (AppUtils.isEmpty(replace.toString())) {
				replace.append("00");
			}

			StringBuffer replaceBuffer = new StringBuffer();
			char[] numberArray = xenaNumber.toCharArray();
			// Every '+' in the number is replaced, not only a leading one.
			for (int i = 0; i < numberArray.length; i++) {
				char c = numberArray[i];
				if (c == '+') {
					replaceBuffer.append(replace.toString());
				} else {
					replaceBuffer.append(c);
				}
			}
			xenaNumber = replaceBuffer.toString();
		}
		return xenaNumber;
	}

	@Override
	public final String getPluralString(String xenaNumber) {
		String valWithPluses;
		// getString must run first: it only prefixes numbers that do not start with '+', and once
		// the '+' has been replaced the number would no longer be recognised as international.
		valWithPluses = getStringWithDefault(getString(xenaNumber),
				inbandMappingKey);

		boolean val = false;
		try {
			// A failed read leaves val false, so the login prefix is added.
			val = AppSettings.isAutoLogin();
		} catch (Exception e) {
			AppUtils.log(logTag, "NO Valid value for AastraAutoLogin",
					LogLevel.ERROR);
			AppUtils.log(logTag,e);
		}

		// Without auto login, user call number, PIN and an encoded '#' are prepended
		if (!val) {

			StringBuffer outgoin = new StringBuffer();

			try {

				String UserCallNumber = AppSettings.getUserCallNumber();
				if (!AppUtils.isEmpty(UserCallNumber)) {
					outgoin.append(UserCallNumber);
				} else {
					AppUtils.log(logTag, "Invalid User Call Number : "
							+ UserCallNumber, LogLevel.ERROR);
				}
			} catch (Exception e) {
				AppUtils.log(logTag, "Invalid User Call Number : ",
						LogLevel.ERROR);
				AppUtils.log(logTag,e);
			}

			// The '*' separator is added even when the call number is missing, and '%23' likewise
			// even when the PIN is missing.
			outgoin.append("*");

			try {

				String UserCallPin = AppSettings.getPin();
				if (!AppUtils.isEmpty(UserCallPin)) {
					outgoin.append(UserCallPin);
				} else {
					AppUtils.log(logTag, "Invalid Pin :" + UserCallPin,
							LogLevel.ERROR);
				}
			} catch (Exception e) {
				AppUtils.log(logTag, "Invalid Pin :", LogLevel.ERROR);
				AppUtils.log(logTag,e);
			}

			// Example: call number "100", PIN "1234" and mapped number "05551234" give
			// "100*1234%2305551234".
			valWithPluses = outgoin.append("%23").append(valWithPluses)
					.toString();
		}

		return valWithPluses;
	}
}

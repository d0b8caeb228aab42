package com.jalreto.mcclient.aastracrypt;

import android.util.Base64;

import com.jalreto.features.AppUtils;

public class AastraCrypt {

	public static String defaultKey = "DEFAULT_KEY_PLACEHOLDER";
	
	public static String sampleCiphertext = "U2FsdGVkX1/VCWhTGZSnPpYpA5bjmi1CtO9qUdx5WCM=";
	
	static {
		System.loadLibrary("AastraCrypt");
	}

	public static native byte[] Encrypt(String plainText, int length, String keyString);

	public static native byte[] Decrypt(byte[] cipherText, int length, String keyString);

	@Deprecated
	public native boolean EncryptFile(String sourceFilename, String destFilename);

	@Deprecated
	public native boolean DecryptFile(String sourceFilename, String destFilename, String keyString);
	
	/**
	 * serializes the calls into the native library
	 */
	static Object lock = new Object();
	
	/**
	 * convert a plain text message to secured AastraCrypt message
	 * @param text
	 */
	public static String encryptString(String text, String agentKey) {
		// Returns null for null or empty text, and also when Base64 encoding throws; callers must
		// handle null.
		String out = null;
		synchronized(lock) {
			if(!AppUtils.isEmpty(text)) {
				// The length passed is the char count of the string, not its UTF-8 byte count.
				byte[] ns= Encrypt(text, text.length(), agentKey);				
				try {
					// Base64.DEFAULT wraps lines with newlines, and decryptString decodes with the
					// same flag.
					out = Base64.encodeToString(ns, Base64.DEFAULT);
				} catch(Exception e) {
					AppUtils.log("encryption", e);
				}
			}			
		}
		return out;
	}
	
	/**
	 * Convert an AastraCrypt secured text to plain message
	 * @param encryptedText
	 */
	public static String decryptString(String encryptedText, String agentKey) {
		// Stays null only when the input is empty; any other failure returns the input unchanged.
		String out = null;
		try {
			synchronized(lock) {
				if(!AppUtils.isEmpty(encryptedText)) {
					//only if we have something to do
					byte[] blob = Base64.decode(encryptedText, Base64.DEFAULT);
					// Every native call is made while holding lock, so no two threads enter the
					// library at once.
					byte[] bytes = Decrypt(blob, blob.length, agentKey);				
					if(bytes != null && bytes.length > 0) {
						try {
							out = new String(bytes, "UTF-8");
						} catch(Exception e) {
							AppUtils.log("encryption", e);
						}
						// An empty UTF-8 result counts as a failed decryption and falls through to
						// the input.
						if(!AppUtils.isEmpty(out)) {
							return out;
						}
					}
					//fall back to the input if decryption yields nothing
					return encryptedText;
				}
			}
		} catch(Exception e) {
			AppUtils.log("AastraDecrypt", e);
			// Decode or native errors hand back the encrypted text itself, so callers cannot tell
			// failure from plaintext.
			return encryptedText;
		}
		return out;
	}
	
	/**
	 * decrypt encrypted text to raw byte array
	 * @param encryptedText
	 * @param key
	 * @return
	 */
	public static byte[] decryptBytes(String encryptedText, String key) {
		// Null is returned for empty input; on failure the platform-default bytes of the input are
		// returned.
		byte[] out = null;
		try {
			synchronized(lock) {
				if(!AppUtils.isEmpty(encryptedText)) {
					//only if we have something to do
					byte[] blob = Base64.decode(encryptedText, Base64.DEFAULT);
					byte[] bytes = Decrypt(blob, blob.length, key);				
					if(bytes != null && bytes.length > 0) {
						out = bytes;
					} else {
						// An empty or null native result yields the raw input bytes rather than
						// null.
						out = encryptedText.getBytes();
					}
				}
			}
		} catch(Exception e) {
			AppUtils.log("AastraDecrypt", e);
			return encryptedText.getBytes();
		}
		return out;
	}
	
}

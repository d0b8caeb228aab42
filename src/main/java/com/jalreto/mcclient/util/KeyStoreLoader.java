/*
 * Builds a keystore that holds the single CA certificate stored as CA.crt in the app's private
 * files directory. The file is parsed as X.509 and added under the alias "ca" to an empty keystore
 * of the platform default type. When the file is absent, null is returned and no keystore is
 * created.
 */
package com.jalreto.mcclient.util;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class KeyStoreLoader {
	private static final String MC_TAG = "com.jalreto.mcclient.util.Security";
	private KeyStoreLoader() {}

	public static KeyStore getSslKeystore2() throws KeyStoreException {
		KeyStore keyStore = null;

		final File certificateFile = new File(AppUtils.getContext().getFilesDir().getAbsolutePath() + File.separator + "CA.crt");
		if (certificateFile.exists()) {
			AppUtils.log(MC_TAG, "getSslKeystore(): using certificate from controller", LogLevel.DEBUG);
			BufferedInputStream bufferedInputStream = null;
			Certificate ca = null;
			// A read or parse failure is logged rather than thrown, so ca stays null.
			try {
				final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				bufferedInputStream = new BufferedInputStream(new FileInputStream(certificateFile));
				ca = certificateFactory.generateCertificate(bufferedInputStream);
				System.out.println("getSslKeystore(): ca=" + ((X509Certificate)ca).getSubjectDN());
			} catch (Exception e) {
				AppUtils.log(MC_TAG, "getSslKeystore(): Exception occurred trying to read certificate file: ", e);
			} finally {
				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						AppUtils.log(MC_TAG, "getSslKeystore(): Exception occurred: ", e);
					}
				}
			}

			final String keyStoreType = KeyStore.getDefaultType();
			keyStore = KeyStore.getInstance(keyStoreType);

			try {
				// Loading with null initializes a new empty keystore. Without this,
				// setCertificateEntry throws KeyStoreException because the store is not yet
				// initialized.
				keyStore.load(null, null);
			} catch (Exception e1) {
				AppUtils.log(MC_TAG, e1);
			}

			keyStore.setCertificateEntry("ca", ca);
			AppUtils.log(MC_TAG, "getSslKeystore(): setCertificateEntry in keystore", LogLevel.DEBUG);
		}

		// The result is null when CA.crt does not exist.
		return keyStore;
	}
}

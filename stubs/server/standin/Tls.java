// Stand-in for the SIP server (PBX) the app talks to: its TLS server context, with a self-signed
// certificate for 127.0.0.1 and localhost made at start-up by the JDK's own keytool.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Makes the PBX's TLS context once per JVM, without network access.
 */
final class Tls {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static SSLContext context;

	private Tls() {
	}

	static synchronized SSLContext context() throws IOException {
		if (context == null) {
			Path dir = Files.createTempDirectory("pbx-tls");
			Path store = dir.resolve("pbx.p12");
			try {
				Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-alias", "pbx", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
						"-keystore", store.toString(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
						.redirectErrorStream(true).start();
				String output = new String(keytool.getInputStream().readAllBytes());
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed: " + output);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(store)) {
					keys.load(in, PASSWORD);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, PASSWORD);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(kmf.getKeyManagers(), null, null);
				context = tls;
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			} finally {
				Files.deleteIfExists(store);
				Files.deleteIfExists(dir);
			}
		}
		return context;
	}
}

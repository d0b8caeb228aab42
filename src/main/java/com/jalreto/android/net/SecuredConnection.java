/*
 * Opens a TLS client socket to a host and port parsed from a connection URL and exposes it through
 * the stream-connection interface. The constructor first installs the hostname verifier as the
 * HttpsURLConnection default. It then builds an SSLSocketFactory via setupSocketFactory2,
 * connects, and runs the handshake at once. If the handshake fails because of a certificate
 * problem, it rebuilds the factory with the platform trust managers and tries once more. All other
 * methods work on the single socket field, which close() sets to null, so none of them may be
 * called after close().
 */
package com.jalreto.android.net;

import android.util.Log;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.io.api.net.connection.SocketStreamConnection;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.util.KeyStoreLoader;
import com.jalreto.mcclient.service.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecuredConnection implements SocketStreamConnection {
	
	private final static String TAG = "AndroidSecuredConnection";

	/**
	 * Assigned by setupSocketFactory2 and cleared before the retry; it is read only while the
	 * constructor runs.
	 */
	protected SSLSocketFactory socketFactory;
	protected SSLSocket socket;
	
	/**
	 * Created for each connection, but stored into the static HttpsURLConnection default, so the
	 * verifier of the most recently constructed SecuredConnection is the one in effect.
	 */
	private final HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier(this);

	// Constructor.
	public SecuredConnection(final String url) throws IOException {
		 int a = url.indexOf(':');
		 if (a <= 0) {
		     throw new IllegalArgumentException("no ':' in URL");
		 }
		 String prot = url.substring(0, a);

		 String nad = url.substring(a + 1);

		 int b;
		 if ((b = nad.indexOf(';')) >= 0) {
		     // strip parameters
		     nad = nad.substring(0, b);
		 }
		 int port = 0;
		 int i;
		 if ((i = nad.indexOf(':')) <= 0) {
		     // no port given: port 0 is used
			 Log.w("Connect", "No Port in URL.");
		 } else {
			 // Continuing the example, "//host:5061" has its colon at i=6. The port becomes 5061
			 // and the host is substring(2, 6) = "host". A non-numeric port throws
			 // NumberFormatException.
			 port = Integer.parseInt(nad.substring(i + 1));
			 // host starts after the leading "//"
			 nad = nad.substring(2, i);
         }
		
		// This applies to the whole process, not just this socket, because HttpsURLConnection
		// keeps one static default.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		// With false, the configured keystore is used when certificate checking is on.
		// setupSocketFactory2 only logs its failures and leaves socketFactory unset when no TLS
		// context is available, which the next check turns into an IOException.
		setupSocketFactory2(false);
		
		if (socketFactory == null) {
			throw new IOException("Error instantiating a SSLSocketFactory!");
		}

		// And setup the proper socket
		socket = (SSLSocket) socketFactory.createSocket(nad, port);
		AppUtils.log(socket);
	
		AppLog.logInfo("TLS", "Handshake started...");
		try {
			// The handshake runs here so that certificate errors surface in the constructor rather
			// than on the first read or write.
			socket.startHandshake();
		} catch(SSLHandshakeException ex) {
			// Only a handshake failure caused by a CertificateException leads to the single retry.
			// A failure of the retried handshake propagates with no further fallback.
			if(ex.getCause() instanceof CertificateException) {
				// Certificate rejected: close the existing socket and retry with the default trust managers.
				if(socket != null)
				{
					close();
				}
				socketFactory = null;
		    	// Passing true skips the configured keystore, so with checking enabled the context
		    	// uses the platform trust managers. With checking disabled the flag has no effect
		    	// and TrustAllManager is used again.
		    	setupSocketFactory2(true);
				
				if (socketFactory == null) {
					throw new IOException("Error instantiating a SSLSocketFactory!");
				}

				socket = (SSLSocket) socketFactory.createSocket(nad, port);
				AppUtils.log(socket);
				
				socket.startHandshake();
			} else {
				// close() also clears socket before the exception leaves the constructor.
				close();
				throw ex;
			}
		}
		AppLog.logInfo("TLS", "Handshake finished");

	}

	/**
	 * Wraps an existing socket with no factory and no handshake; a null socket is rejected with
	 * IOException.
	 */
	private SecuredConnection(final SSLSocket socket) throws IOException {
		if (socket == null) {
		    throw new IOException("Provided Socket instance is null");
		}
		this.socket = socket;
	}

	/**
	 * Builds socketFactory from a TLS SSLContext whose trust managers depend on AppSettings and
	 * aForceNoCR, as traced below. Errors are logged rather than thrown, so the caller must check
	 * socketFactory.
	 */
	private void setupSocketFactory2(boolean aForceNoCR) {
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException ex) {
			AppLog.logException(ex);
		}
		if(context == null) {
			AppUtils.log("TLS", "setupSocketFactory(): could not get TLS context, aborting...", LogLevel.ERROR);
			return;
		}
		try {
			if (AppSettings.isCertificateCheckEnabled()) {
				try {
					KeyStore trustKeyStore = KeyStoreLoader.getSslKeystore2();
					if (trustKeyStore == null || aForceNoCR) {
						// No usable KeyStore (or forced):
						// use the default trust managers containing the default SSL certificates.
						context.init(null, null, null);
					} else {
						// A TrustManagerFactory using the platform's default algorithm turns the
						// loaded keystore into trust managers, so server chains are checked
						// against that keystore's entries.
						TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
						trustManagerFactory.init(trustKeyStore);
						
						context.init(null, trustManagerFactory.getTrustManagers(), null);
					}
				} catch(Exception ex) {
					// Any exception from loading the keystore or building its trust managers lands
					// here, so the connection falls back to the platform trust store instead of
					// failing. A KeyManagementException from the fallback init is caught by the
					// outer handler.
					AppUtils.log("AndroidSecuredConnection", "setupSocketFactory(): Exception occurred, using default sslContext instead.", ex);
					// Use the default trust managers containing the default SSL certificates.
					context.init(null, null, null);
				}
			} else {
				// With checking off, every server certificate chain is accepted by
				// TrustAllManager.
				context.init(null, new X509TrustManager[] {new TrustAllManager()}, new SecureRandom());
			}
		} catch (KeyManagementException e) {
			AppLog.logException(e);
		}
		socketFactory = context.getSocketFactory();
	}

	private void installHostnameVerifier() {
	    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}		

	@Override
	public final int getSocketOption(byte aParam) throws SocketException {
		// Boolean options come back as 1 or 0, and any code outside 0 to 5 returns 0 instead of
		// throwing.
		switch(aParam) {
			case 3: return socket.getReceiveBufferSize(); // receive buffer size
			case 4: return socket.getSendBufferSize(); // send buffer size
			case 5: return socket.getSoTimeout(); // read timeout
			case 2: return socket.getKeepAlive() ? 1 : 0; // keep alive
			case 1: return socket.getSoLinger(); // linger
			case 0: return socket.getTcpNoDelay() ? 1 : 0; // TCP no delay
		}
		return 0;
	}

	@Override
	public final String getLocalAddress() {
		// Textual form of the address, such as dotted decimal for IPv4.
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public final void setSocketOption(byte aParam, int aVal) throws SocketException {
		// Codes match getSocketOption; any other code is ignored.
		switch(aParam) {
			case 3: socket.setReceiveBufferSize(aVal); break; // receive buffer size
			case 4: socket.setSendBufferSize(aVal); break; // send buffer size
			case 5: socket.setSoTimeout(aVal); break; // read timeout
			case 2: socket.setKeepAlive(true); break; // keep alive
			case 1: socket.setSoLinger(true, aVal); break; // linger
			// Because the value is a delay flag, writing 0 sets TCP_NODELAY, so getSocketOption(0)
			// then returns 1.
			case 0: socket.setTcpNoDelay(aVal == 0); break; // delay: 0 disables Nagle
		}
	}

	@Override
	public final String getRemoteAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public final DataInputStream openDataInputStream() throws IOException {
		// Each call wraps the socket's stream in a new DataInputStream; closing any returned
		// stream closes the socket as well.
		return new DataInputStream(socket.getInputStream());
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(socket.getOutputStream());
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public final int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public final int getRemotePort() {
		return socket.getPort();
	}

	@Override
	public final void close() throws IOException {
		// A null socket makes close() do nothing, so repeated calls are harmless. Once the socket
		// has closed, errors from the shutdown calls are ignored and the field is cleared.
		if(socket != null) {
			socket.close();
			try {
				socket.shutdownInput();
			} catch(Exception ex) {
			}
			try {
				socket.shutdownOutput();
			} catch(Exception ex) {
			}
			socket = null;
		}
	}
}

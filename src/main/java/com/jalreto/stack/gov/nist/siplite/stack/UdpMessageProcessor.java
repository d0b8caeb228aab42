/*
 * Runs the UDP side of a SIP stack. It opens a datagram connection through a Connector URL, trying
 * up to five candidate local ports, and keeps one shared outgoing UdpMessageChannel. On its own
 * thread it receives datagrams in a loop and hands each one to a new UdpMessageChannel. The
 * connection, the channel and the stack's toExit flag are shared by the create, start, stop and
 * receive paths. startThreads starts the receive thread before it opens the socket itself, so run
 * and startThreads may both reach makeSocket2, which is synchronized and returns at once once a
 * connection exists.
 */
package com.jalreto.stack.gov.nist.siplite.stack;

import com.jalreto.android.net.DatagramConnection;
import com.jalreto.platform.api.io.connection.Connector;
import com.jalreto.platform.core.api.io.Datagram;
import com.jalreto.mcclient.service.WakeLockManager;
import com.jalreto.stack.gov.nist.core.DebugLog;
import com.jalreto.stack.gov.nist.core.HostPort;
import com.jalreto.stack.gov.nist.siplite.SipStackImpl;
import com.jalreto.stack.gov.nist.siplite.StackProperties;

import java.io.IOException;
import java.util.Random;

/**
 * The message processor that sits on top of the ipAddress/port. This listens
 * for incoming UDP datagrams and creates the message channels used to
 * handle and send messages.
 */
public final class UdpMessageProcessor extends MessageProcessor implements
		Runnable {

	/** the sip stack this processor belongs to */
	protected SipStack sipStack;
	/**
	 * The single outgoing channel, created lazily once and then returned by both
	 * createMessageChannel overloads.
	 */
	protected UdpMessageChannel messageChannel;
	/**
	 * Stays null until makeSocket2 opens a connection. run sets it back to null after a receive
	 * failure, before it tries to reopen.
	 */
	protected DatagramConnection datagramConnection;
	/**
	 * Holds the requested local port until makeSocket2 overwrites it with the candidate port that
	 * actually opened.
	 */
	int sourcePort;
	/** max datagram size */
	protected static final int MAX_DATAGRAM_SIZE = 65000;
	
	/** whether the receive thread is running */
	protected boolean running;

	/**
	 * Constructor
	 * 
	 * @param sipStack the owning sip stack
	 * @param sourcePort the local port to bind to
	 */
	protected UdpMessageProcessor(SipStack sipStack, int sourcePort) {
		this.sipStack = sipStack;
		this.sourcePort = sourcePort;
		// The cast requires the stack to be a SipStackImpl, or a ClassCastException is thrown. The
		// config supplies the connection suffix that makeSocket2 appends.
		this.stackConfig = ((SipStackImpl)sipStack).getStackConfig();
		
	}
	
	@SuppressWarnings("unused")
	private void setDatagramConnection(DatagramConnection datagramConnection){
		this.datagramConnection = datagramConnection;
	}
	
	private SipStack getStack(){
		return this.sipStack;
	}

	/**
	 * Ignores hostPort and always returns the one shared channel. On the first call it opens the
	 * socket if needed, then builds the channel on this processor's ipAddress and port.
	 */
	@Override
	public final MessageChannel createMessageChannel(HostPort hostPort) {
		if(DebugLog.enabled)DebugLog.log(0, 
				"createMessageChannel called with hostPort: " + hostPort);
		if(DebugLog.enabled)DebugLog.log(0, 
				"hostPort passed in params is being ignored, instead using: " + this.ipAddress + ":" + this.port);
		if (messageChannel != null) {
			return messageChannel;
		} else {
			if (datagramConnection == null) {
				if(DebugLog.enabled)DebugLog.log(0, 
						"createMessageChannel calling makeSocket because mDatagramConnection is null");

				makeSocket2();
				if(DebugLog.enabled)DebugLog.log(0, 
				"createMessageChannel makesocket done");
			}
			messageChannel = new UdpMessageChannel(this.ipAddress,
					this.port, this.sipStack, this);

			return messageChannel;
		}
	}

	/**
	 * Behaves like the HostPort overload. host and port are only logged, never used.
	 */
	@Override
	public final MessageChannel createMessageChannel(String host, int port) {

		if(DebugLog.enabled)DebugLog.log(0, 
				"createMessageChannel called with host: " + host
				+ " port: " + port);
		if(DebugLog.enabled)DebugLog.log(0, 
				"host and port params passed in being ignored, instead using: "
				+ this.ipAddress + " port: " + this.port);
		if (messageChannel != null) {
			return messageChannel;
		} else {
			if (datagramConnection == null) {
				if(DebugLog.enabled)DebugLog.log(0, 
						"createMessageChannel calling makeSocket because mDatagramConnection is null.");
				makeSocket2();
				if(DebugLog.enabled)DebugLog.log(0, 
				"createMessageChannel makesocket done.");
			}
			
			messageChannel = new UdpMessageChannel(this.ipAddress,
					this.port, this.sipStack, this);
			return messageChannel;
		}
	}

	@Override
    public final String getTransport() {
		return "udp";
	}

	@Override
	public final int getSourcePort() {
		return this.sourcePort;
	}

	@Override
	public final SipStack getSipStack() {
		return this.sipStack;
	}

	/**
	 * @see com.jalreto.stack.gov.nist.siplite.stack.MessageProcessor#startThreads();
	 */
	@Override
	public final void startThreads() {
		// Any exception in the body is caught and logged only, so callers always see a normal
		// return and cannot tell whether startup failed.
		if(DebugLog.enabled)DebugLog.log(1, "UDPMessageProcessor.startThreads() called.  ");

		try {
			if(DebugLog.enabled)DebugLog.log(0, "Going to start incomingHandler.  Currently there are " + Thread.activeCount() + " threads");
			// The thread starts before the socket exists. run may call makeSocket2 at the same
			// time as the call below, and the lock plus the null check inside makeSocket2 let only
			// one of them open the connection.
			Thread t = new Thread(this);
			t.start();

			// reset queue size
			receivedCount = 0;

			running = true;
			if(DebugLog.enabled)DebugLog.log(0, 
					"UDPMessageProcessor.startThreads() created new incomingHandler thread");
			// makeSocket2 reports failure only by leaving the connection null, so the following
			// null check is the sole failure signal. On failure the method returns with no channel
			// created.
			if (datagramConnection == null) {
				makeSocket2();
			}

			if (datagramConnection == null) {
				if(DebugLog.enabled)DebugLog.log(3, 
						"UDPMessageProcessor.startThreads Error! Socket "
						+ "still null after calling makesocket");
				return;
			}

			if (messageChannel == null) {
				if(DebugLog.enabled)DebugLog.log(0, 
						"UDPMessageProcessor"
						+ " creating new UDPMessageChannel. ");

				// Copies the address and port from the stack, as makeSocket2 also does, before
				// building the shared channel.
				ipAddress = sipStack.ipAddress;
				port = sipStack.sourcePort;
				this.getDefaultPort2();
				messageChannel = new UdpMessageChannel(ipAddress,
						port, this.sipStack, this);
			}

		} catch (Exception ex) {
			if(DebugLog.enabled)DebugLog.log(4, 
					"UDPMessageProcessor.startThreads() got exception: " + ex.toString());
		}

		if(DebugLog.enabled)DebugLog.log(0, "UDPMessageProcessor.startThreads() finished.");
	}



	@Override
	public final void stop2() {

		try {
			// toExit is set first, so when the receive loop wakes, it ends instead of trying to
			// reopen the connection.
			this.sipStack.toExit = true;
			if (datagramConnection != null) {
				
				if(DebugLog.enabled)DebugLog.log(1, 
						"UDPMessageProcessor, stop(), The stack is going to stop!");
				// If closing makes a pending receive throw, the catch in run sees toExit already
				// set and skips reconnecting.
				datagramConnection.close();
				if(DebugLog.enabled)DebugLog.log(1, 
						"UDPMessageProcessor, stop(), The stack is stopped");
			}
		}

		catch (Exception ex) {
			
			if(DebugLog.enabled)DebugLog.log(4, 
					"UDPMessageProcessor, stop(), exception: " + ex.toString());
		}
	}

	@Override
	public final int getDefaultPort() {
		// Returns the standard SIP port for UDP.
		return 5060;
	}

	@Override
	public final boolean isSecure() {
		return false;
	}

	@Override
	public final boolean hasReceivedMessages() {

		// Becomes true after the first datagram received since startThreads reset the count to
		// zero.
		if (receivedCount == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Create a datagram socket. We create a connector and open an udp
	 * connection.
	 */
	protected final synchronized void makeSocket2(){
		// originalPort is the candidate local port and is separate from this.port, which stays the
		// remote-facing port in the URL.
		int originalPort = sourcePort; // so we can keep track in case
									// we
									// need to increment and try again.

		if(DebugLog.enabled)DebugLog.log(1, "makeSocket called, sourcePort: " + originalPort);

		// An existing connection makes this a no-op, so repeated calls from run, startThreads and
		// createMessageChannel are harmless.
		if (this.datagramConnection != null) {
			
			if(DebugLog.enabled)DebugLog.log(2, 
					"makeSocket() called but we already have a socket, returning");
			return;
		}
		
		ipAddress = this.sipStack.ipAddress;
		port = this.sipStack.sourcePort;
		this.getDefaultPort2();

		// Try to create and open a connection a set number of times
		for (int i = 0; i < 5; i++) {
			try {

				String connectionString = "udp://" + ipAddress + ":" + this.port + ";"
						+ originalPort + "/" + stackConfig.getConnectionSuffix();

				if(DebugLog.enabled)DebugLog.log(1, "Calling connector.open() with: "
						+ connectionString);

				datagramConnection = (DatagramConnection) Connector
						.open(connectionString);

				if(DebugLog.enabled)DebugLog.log(1, "Connector.open() returned. mDatagramConnection: "
						+ datagramConnection);

				// A null result moves to the next candidate, for example 5070 becomes 5071. A
				// non-null result records the bound port and ends the loop.
				if (datagramConnection == null) {
					// socket attempt failed, lets see if we can successfully
					// open at another port, if it is recoverable.
					originalPort++;
				} else {
					// Store the port that was actually bound.
					this.sourcePort = originalPort;

					// also break out of the for loop at this point.
					break;
				}

			}

			catch (Exception ex) {
				if(DebugLog.enabled)DebugLog.log(4, "makeSocket exception: " + ex.toString());

				// After an exception the next candidate is random within [start, start + range).
				// For example, start 5000 and range 100 gives 5000 to 5099. A missing or
				// non-Integer property, or a non-positive range rejected by nextInt, falls back to
				// incrementing the port. After five failed attempts the loop ends with the
				// connection still null and no exception thrown.
				try {

					// use random functions.
					// get start and end port numbers
					Integer startPort = (Integer) (StackProperties.getProperties()
							.get("gov.nist.javax.sip.SIP_START_PORT"));
					Integer portRange = (Integer) (StackProperties.getProperties()
							.get("gov.nist.javax.sip.SIP_PORT_RANGE_SIZE"));

					if (startPort == null || portRange == null) {
						throw new Exception(
								"No startPort and/or portRangeSize configured in SipStack.");
					}

					int randPort = new Random()
							.nextInt(portRange.intValue());
					originalPort = startPort.intValue() + randPort;
				}

				catch (Exception portEx) {
					if(DebugLog.enabled)DebugLog.log(4, 
							"Exception while computing new sourcePort: " + ex.toString()
							+ ", trying incremented port instead.");
					originalPort++;
				}

			} // catch

		} // end for loop
	}

	/**
	 * Returns the DatagramConnection
	 * 
	 */
	public final DatagramConnection getDatagramConnection() {
		return this.datagramConnection;
	}


	/**
	 * Opens the socket if needed, then loops until sipStack.toExit is set. Each pass blocks in
	 * receive and hands the datagram to a new channel. A receive failure triggers a reconnect, and
	 * if reconnecting fails the thread ends.
	 */
	@Override
	public final void run() {
		try {
			
			if(DebugLog.enabled)DebugLog.log(1, "Thread-Debug-Start-Runnable: " + this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()));
			
			// Last chance -- if the socket still hasn't been opened, make one
			// last attempt.
			if (this.datagramConnection == null) {
				
				if(DebugLog.enabled)DebugLog.log(0, 
						"UDPMessageProcessor, run() calling makeSocket..");

				makeSocket2();
				
				if(DebugLog.enabled)DebugLog.log(0, 
						"UDPMessageProcessor, run() makeSocket done");
			} else {
				
				if(DebugLog.enabled)DebugLog.log(0, 
						"UDPMessageProcessor, run() not calling makeSocket, already have socket");
			}

			
			if(DebugLog.enabled)DebugLog.log(0, 
					"UDPMessageProcessor, run(), datagram connection already opened:");

			
			if(DebugLog.enabled)DebugLog.log(0, 
					"UDPMessageProcessor, run(), datagram size: "
					+ MAX_DATAGRAM_SIZE);
			if(DebugLog.enabled)DebugLog.log(0, "sipStack.toExit: "
					+ sipStack.toExit);
			// Loop while we are supposed to stay alive
			while (!sipStack.toExit)
			{

				try {					
					if(DebugLog.enabled)DebugLog.log(0, "create newDatagram");
					// A new datagram is made on each pass because each received one goes to its
					// own channel.
					Datagram newDatagram = datagramConnection.newDatagram();
					
					if(DebugLog.enabled)DebugLog.log(0, "UDPMessageProcessor.run() calling receive()");
					datagramConnection.receive(newDatagram);

					WakeLockManager.getInstance().poke2(3000L);

					if(DebugLog.enabled)DebugLog.log(0, 
							"UDPMessageProcessor.run() receive() returned");

					// This counter is what hasReceivedMessages reads. The channel built next takes
					// over processing of this datagram.
					receivedCount++; // increment count of queue elements

					// Got the message! Hand it to a new message channel.
					new UdpMessageChannel(
							newDatagram, sipStack, this);
				}

				catch (Exception ex) {
					
					if(DebugLog.enabled)DebugLog.log(4, 
							"UDPMessageProcessor.run() IOException processing incoming datagram: " + ex.toString());
					// When not stopping, the broken connection is closed and always set to null in
					// finally. Without that, the early return in makeSocket2 would prevent a
					// reopen.
					if (sipStack.toExit == false) {
						try {
							this.datagramConnection.close();
						} catch (Exception ioe2) {
							if(DebugLog.enabled)DebugLog.log(4, 
									"UDPMessageProcessor.run() exception closing datagram connection: " + ioe2.toString());
							// ignore
						} finally {
							this.datagramConnection = null;
						}

						// Makes up to three reopen rounds. Each makeSocket2 call itself tries up
						// to five ports, so there are at most fifteen open attempts.
						for (int i = 0;i < 3; i++){
						 try {
							 // makeSocket2 declares no checked exception; this keeps the catch below legal.
							 if (false) {
								 throw new IOException();
							 }
							 makeSocket2();
							 if (this.datagramConnection != null){
								 break;
							 }
						 } catch (IOException ioe3) {
								if(DebugLog.enabled)DebugLog.log(4, 
										"UDPMessageProcessor.run() exception trying to reopen datagram connection: " + ioe3.toString());
								// ignore
							}
						}
						// The exception is caught by the outer catch, which clears running and
						// lets the thread end.
						if (this.datagramConnection == null){
							throw new IllegalStateException("Sip datagram connection could not be recreated, stopping UDPMessageProcessor.run()");
						}

					} else {
						if(DebugLog.enabled)DebugLog.log(4, 
								"UDPMessageProcessor.run() not handling IOException since UDPMessageProcessor has already been stopped");
					}

				}

			}
			
			if(DebugLog.enabled)DebugLog.log(0, "while sipStack.toExit is done");

		}
		// make sure to set to false.
		catch (Exception ex) {
			// running is cleared only on this exception path. A normal exit through toExit leaves
			// it unchanged.
			running = false;
			if(DebugLog.enabled)DebugLog.log(4, "Exception in UDPMessageProcessor.run(): " + ex.toString());
		}
		
		if(DebugLog.enabled)DebugLog.log(1, "Thread-Debug-Stop-Runnable: " + this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()));
	}
}

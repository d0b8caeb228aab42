/*
 * Restarts RTP on a separate thread with the media settings for the call: direction, peer address
 * and port, packet time, and whether to tunnel over TCP. It uses the same restartInProgress permit
 * as RtpRestartTask, so it never overlaps a plain restart. If the permit is already taken, the new
 * settings are dropped and not applied later. The flag is cleared under restartLock both after a
 * successful start and when any step throws.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.a.c;

final class RtpRestartWithParamsTask extends Thread {
    
    /** Milliseconds. */
    final int delay = 0;
    
    /** Packet time */
    final int ptime;
  
    /** tcp tunneling */
    final boolean tcpTunneling;
    
    /** peer ip */
    final String peerIp;
    
    /** peer port */
    final int peerPort;

    /** direction */
    final String direction;
        
    /**
     * The first argument is stored as ptime; CallManager.restartRtpWithParams passes its peerRate
     * here.
     */
    RtpRestartWithParamsTask(int ptime, boolean tcpTunneling, String peerIp, int peerPort, String direction){
        super();
        this.ptime = ptime;
        this.tcpTunneling = tcpTunneling;
        this.peerIp = peerIp;
        this.peerPort = peerPort;
        this.direction = direction;
        }
    
    @Override
    public final void run(){
        try{
            boolean acquired = CallManager.acquireRestart();        
            if(!acquired){
                if(c.a)AppUtils.getLogger().log(0, "Players are already being restarted, don't do anything");
                }
            else{    
                if(c.a)AppUtils.getLogger().log(0, "stopping rtp");
                try{
                    // Stop failures are only logged, so the start with the new parameters still
                    // runs.
                    SipService.getInstance().rtp.stopRtp();
                    }
                catch(Exception x){
                    if(c.a)AppUtils.getLogger().log(0, "Error stopping rtp: " + x.toString());
                    }
                
                if(c.a)AppUtils.getLogger().log(0, "sleeping " + delay + " seconds before starting");
                Thread.sleep(delay);
                
                // start the players
                if(c.a)AppUtils.getLogger().log(0, "starting rtp with ptime=" + ptime + ", tcptunneling=" + tcpTunneling + ", peerIP=" + peerIp + ", peerPort=" + peerPort +
                        ", direction=" + direction);
                SipService.getInstance().rtp.startRtp(direction, peerIp, peerPort, ptime, tcpTunneling);
                if(c.a)AppUtils.getLogger().log(1, "restarted rtp");
                synchronized (CallManager.restartLock) {
                    CallManager.restartInProgress = false;
                }
            }
            }
        catch(Exception x){
            if(c.a)AppUtils.getLogger().log(4, "Error restarting rtp: " + x.toString());
            synchronized (CallManager.restartLock) {
                CallManager.restartInProgress = false;
            }
            }
        }
    }

/*
 * Restarts both RTP players on a separate thread after a pause of delay milliseconds. It shares
 * CallManager.restartInProgress, guarded by restartLock, with RtpRestartWithParamsTask. Only one
 * restart of either kind runs at a time, and a task that finds the flag set just logs and returns.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.a.c;

final class RtpRestartTask extends Thread {
    
    /** Milliseconds. */
    final int delay;
        
    RtpRestartTask(int delay){
        super();
        this.delay = delay;
        }
    
    @Override
    public final void run(){
        try{
            boolean acquired = CallManager.acquireRestart();        
            if(!acquired){
                if(c.a)AppUtils.getLogger().log(0, "Players are already being restarted, don't do anything");
                }
            else{    
                if(c.a)AppUtils.getLogger().log(0, "stopping rtp players");
                // Errors from stopping are swallowed, so a half-stopped player still gets
                // restarted.
                try{
                    SipService.getInstance().rtp.stopRtp();
                    }
                catch(Exception x){
                    if(c.a)AppUtils.getLogger().log(4, "Error stopping rtp: " + x.toString());
                    }
                
                if(c.a)AppUtils.getLogger().log(0, "sleeping " + delay + " seconds before starting");
                // Thread.sleep takes milliseconds, so a delay of 500 pauses for half a second.
                Thread.sleep(delay);
                
                // start the players
                if(c.a)AppUtils.getLogger().log(0, "starting rtp");
                SipService.getInstance().rtp.startRtp();
                if(c.a)AppUtils.getLogger().log(1, "restarted rtp");
                synchronized (CallManager.restartLock) {
                    CallManager.restartInProgress = false;
                }
            }
            }
        catch(Exception x){
            if(c.a)AppUtils.getLogger().log(4, "Error restarting rtp: " + x.toString());
            // Clearing the flag on failure as well keeps one failed restart from blocking every
            // later one.
            synchronized (CallManager.restartLock) {
                CallManager.restartInProgress = false;
            }
            }
        }
    }

/*
 * Restarts RTP playback on its own thread. It takes the playback permit from CallManager, stops
 * playback, waits the given delay, starts playback again and then gives the permit back. While one
 * restart holds the permit, any other task started in the meantime only logs and ends, so extra
 * requests are dropped rather than queued.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.a.c;

final class PlaybackRestartTask extends Thread {
    
    // milliseconds
    final int delay;
        
    PlaybackRestartTask(int delay){
        super();
        this.delay = delay;
        }
    
    @Override
    public final void run(){
        try{
            boolean acquired = CallManager.acquirePlaybackRestart();        
            if(!acquired){
                if(c.a)AppUtils.getLogger().log(0, "Playback player is already being restarted, don't do anything");
            }
            else {    
                if(c.a)AppUtils.getLogger().log(0, "stopping rtp playback");
                // A failed stop is only logged, so the start below is still attempted.
                try{
                    SipService.getInstance().rtp.stopPlayback();
                }
                catch(Exception x) {
                    if(c.a)AppUtils.getLogger().log(4, "Error stopping rtp playback: " + x.toString());
                }
                
                if(c.a)AppUtils.getLogger().log(0, "sleeping " + delay + " ms before starting playback");
                Thread.sleep(delay);
                
                // start playback
                if(c.a)AppUtils.getLogger().log(0, "starting rtp playback");
                SipService.getInstance().rtp.startPlayback();
                if(c.a)AppUtils.getLogger().log(0, "restarted rtp playback");
                CallManager.releasePlaybackRestart(); 
            }
            }
        catch(Exception x){
            if(c.a)AppUtils.getLogger().log(4, "Error restarting rtp playback: " + x.toString());
            // Gives the permit back when the sleep is interrupted or the start throws; otherwise
            // playbackRestarting would stay true and every later restart would be skipped.
            CallManager.releasePlaybackRestart(); 
            }
        }
    }

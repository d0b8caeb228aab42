/*
 * Stops RTP on a separate thread without taking the restart permit, so it can run while a restart
 * task holds that permit. A failure to stop is logged and the thread simply ends.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.a.c;

final class RtpStopTask extends Thread{
        
    RtpStopTask(){
        super();
        }
    
    @Override
    public final void run(){
        try{
            if(c.a)AppUtils.getLogger().log(0, "stoping rtp");
            try{
                SipService.getInstance().rtp.stopRtp();
                }
            catch(Exception x){
                if(c.a)AppUtils.getLogger().log(4, "Error stopping rtp: " + x.toString());
                }
            }
        catch(Exception x){
            if(c.a)AppUtils.getLogger().log(4, "Error restarting rtp: " + x.toString());
            }
        }
    }

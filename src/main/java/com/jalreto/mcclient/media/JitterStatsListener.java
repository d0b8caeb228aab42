/*
 * Callback for the moving millisecond total that CallQualityStats pushes about once a second.
 */
package com.jalreto.mcclient.media;

public interface JitterStatsListener
{
   /**
    * Call when the statistics have been changed
    * 
    * @param recent
    *           Jitter level. Expressed in ms. Higher level indicates a higher jitter level.
    */
   void onQualityUpdate(int recent);
}

/*
 * Callback that CallHistory invokes through onChanged after rows are inserted or cleared.
 */
package com.jalreto.mcclient.calllog;

public interface CallListener {

    public void onChanged();

}

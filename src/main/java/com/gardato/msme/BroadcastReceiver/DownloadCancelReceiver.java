package com.gardato.msme.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Holds the Handler supplied by whoever creates and registers this receiver.
 */
public class DownloadCancelReceiver extends BroadcastReceiver {
    private Handler handler;

    public DownloadCancelReceiver(Handler handler){
        this.handler=handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

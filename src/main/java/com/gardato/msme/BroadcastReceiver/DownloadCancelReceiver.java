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
        // Message 8 is MainActivity's HANDLER_DOWNLOAD_CANCEL_POSITION, which redraws the issue
        // list after the download notification is tapped.
        handler.sendEmptyMessage(8);
    }
}

/*
 * Forwards every broadcast it receives to the handler given at construction as an empty
 * HANDLER_DOWNLOAD_CANCEL_POSITION message, taking nothing from the intent.
 */
package com.gardato.msme.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gardato.msme.MainActivity;

public class DownloadCancelReceiver extends BroadcastReceiver {
    private Handler handler;

    /**
     * The handler is used in onReceive without a null check, so it must not be null.
     */
    public DownloadCancelReceiver(Handler handler){
        this.handler=handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Redraws the issue list after the download notification is tapped.
        handler.sendEmptyMessage(MainActivity.HANDLER_DOWNLOAD_CANCEL_POSITION);
    }
}

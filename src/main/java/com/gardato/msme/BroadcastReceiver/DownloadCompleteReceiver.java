/*
 * Reads the DownloadManager download id from each broadcast it receives and forwards it to the
 * handler given at construction as a HANDLER_DOWNLOAD_FILE_COMPLETE message that carries the id in
 * its Bundle.
 */
package com.gardato.msme.BroadcastReceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardato.msme.MainActivity;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    private Handler handler;

    public DownloadCompleteReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "==============  completeDownload intent:" + intent.getAction() + " ==============");
        // -1 is the default when the extra is missing, so a broadcast with no id still reaches the
        // handler, carrying -1.
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Log.e(TAG, "==============  completeDownloadId :" + completeDownloadId + " ==============");

        // Both args are 0. The handler must read the id from the Bundle key "completeDownloadId",
        // not from the args.
        Message msg = handler.obtainMessage(MainActivity.HANDLER_DOWNLOAD_FILE_COMPLETE, 0, 0);
        Bundle data = new Bundle();
        data.putLong("completeDownloadId", completeDownloadId);
        msg.setData(data);
        // sendMessage only queues the message, so the handler processes it later on its own looper
        // thread.
        handler.sendMessage(msg);
    }
}

/*
 * Android service that owns a fixed pool of four worker threads, made when the service object is
 * constructed, and refuses binding.
 */
package com.soldetra.soldetra.ui.wirelessdisk.share.helper.U9FileTransHelpers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class U9TransFileTransService extends Service {

    private ExecutorService transferThreadPool;
    public U9TransFileTransService() {
        // Executors starts the pool's threads lazily, only as tasks are submitted, so constructing
        // the service starts no threads.
        transferThreadPool = Executors.newFixedThreadPool(4); //固定4个线程的线程池
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

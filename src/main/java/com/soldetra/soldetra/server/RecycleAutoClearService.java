/*
 * Runs FileUtils.clearExpiredRecycleItems on the IntentService worker thread, off the main thread.
 * startClearService sends the one intent it acts on, tagged with a private action that
 * onHandleIntent checks before clearing.
 */
package com.soldetra.soldetra.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.soldetra.soldetra.utils.FileUtils;

public class RecycleAutoClearService extends IntentService {

    public RecycleAutoClearService() {
        super(RecycleAutoClearService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (ACTION_CLEAR_RECYCLE.equals(intent.getAction())) {
            FileUtils.clearExpiredRecycleItems();
        }
    }

    /**
     * Any intent without this action is ignored, so startClearService is the way to trigger a
     * clear.
     */
    private static final String ACTION_CLEAR_RECYCLE = "clear_recycle_bin";

    public static void startClearService(Context context) {
        Intent recycleService = new Intent(context, RecycleAutoClearService.class);
        recycleService.setAction(ACTION_CLEAR_RECYCLE);
        context.startService(recycleService);
    }
}

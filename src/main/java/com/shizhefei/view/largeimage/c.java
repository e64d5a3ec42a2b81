/*
 * Runs a_2 tasks in the background on one executor that all instances share and that has a single
 * thread, so tasks run one at a time in the order they were submitted. Each task runs ed off the
 * main thread, then ee on it; c starts a task and b cancels it, and both ignore null.
 */
package com.shizhefei.view.largeimage;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class c {

    // Tasks are run one after another on a single background thread.
    private static final ExecutorService g = Executors.newSingleThreadExecutor();

    abstract static class a_2 extends AsyncTask<Void, Void, Void> {
        @TargetApi(11)
        @Override
        protected final void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            ed();
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ee();
        }

        protected abstract void ed();

        protected void ee() {

        }

        @Override
        protected void onCancelled() {

        }
    }

    public void c(a_2 task) {
        if (task == null) {
            return;
        }
        task.executeOnExecutor(g, new Void[0]);
    }

    public void b(a_2 task) {
        if (task == null) {
            return;
        }
        // A cancelled task gets onCancelled instead of onPostExecute, so ee is skipped.
        task.cancel(true);
    }
}

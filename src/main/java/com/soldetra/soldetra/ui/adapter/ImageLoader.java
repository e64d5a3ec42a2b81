/*
 * Loads thumbnails for file entries into ImageViews off the main thread. display first checks
 * BitmapCache, then shows a placeholder and either queues the request while paused or hands it to
 * a fixed pool of worker threads. Each LoadTask resolves the entry to a file on disk, builds an
 * image, video-frame or APK-icon bitmap, and posts the request to a main-looper Handler. The
 * Handler calls deliver, which drops cancelled requests, holds results back while paused, and
 * otherwise lets the request set its view. resume replays held results before submitting queued
 * requests.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Px;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9Favorite;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9VirtualFolder;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Message code LoadTask uses to hand a finished request back to the main thread.
     */
    private static final int MSG_LOADED = 80;
    private static final int NUM_EXECUTOR = 10;
    /**
     * While true, new requests wait in pendingRequests and finished ones wait in deferredRequests,
     * so no view is updated until resume.
     */
    private boolean mPaused;
    /**
     * Bound to the main looper, so deliver and every ImageView update run on the UI thread
     * whichever worker posted the message.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    BitmapRequest request = (BitmapRequest) msg.obj;
                    request.loader.deliver(request);
                    break;
            }
        }
    };
    /**
     * Requests created while paused and not yet submitted.
     */
    private List<BitmapRequest> pendingRequests = new ArrayList<>();
    /**
     * Submitted requests awaiting delivery; submit scans this list for duplicates.
     */
    private List<BitmapRequest> activeRequests = new ArrayList<>();
    /**
     * Results that arrived while paused.
     */
    private List<BitmapRequest> deferredRequests = new ArrayList<>();
    private ExecutorService executor;

    /**
     * The single instance and its thread pool are created on the first getInstance call, and class
     * initialisation guarantees that happens once.
     */
    private static class InstanceHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {
        this(NUM_EXECUTOR);
    }

    private ImageLoader(int numExecutor) {
        executor = Executors.newFixedThreadPool(numExecutor);
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only raises the flag; running tasks continue and deliver holds back their results.
     */
    public void pause() {
        if (!mPaused) {
            mPaused = true;
        }
    }

    /**
     * Drains only on a real change from paused, so a second resume does nothing.
     */
    public void resume() {
        if (mPaused) {
            mPaused = false;
            drainQueues();
        }
    }

    public void display(ImageView image, U9AbstractFile src, @Px int size) {
        display(image, src, size, true);
    }

    public void display(ImageView image, U9AbstractFile src, int size, boolean placeholder) {
        display(image, src, size, placeholder, -1);
    }

    /**
     * A placeholderRes of -1 selects the type icon from FileUtils2.getIconRes, and placeholder
     * false clears the view instead. Building the request tags the view with the new key even on a
     * cache hit, so an older in-flight result for this view no longer matches and is not shown.
     */
    public void display(ImageView image, U9AbstractFile src, int size, boolean placeholder, @DrawableRes int placeholderRes) {
        BitmapRequest request = new FileRequest(this, image, src, size);
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(request.key);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            if (placeholder) {
                if (placeholderRes != -1) {
                    image.setImageResource(placeholderRes);
                } else {
                    image.setImageResource(FileUtils2.getIconRes(src));
                }
            } else {
                image.setImageBitmap(null);
            }
            if (mPaused) {
                pendingRequests.add(request);
            } else {
                submit(request);
            }
        }
    }

    /**
     * A cleared weak reference means the view is gone, so the request is dropped.
     */
    private void submit(BitmapRequest request) {
        ImageView image = (ImageView) request.viewRef.get();
        if (null == image) {
            return;
        }
        // Only the first active request for the same view and source is cancelled; it stays in
        // activeRequests until its load ends, when deliver removes and discards it.
        Iterator<BitmapRequest> iterator = activeRequests.iterator();
        while (iterator.hasNext()) {
            BitmapRequest previous = iterator.next();
            if (previous.isDuplicateOf(request)) {
                previous.cancel();
                break;
            }
        }
        if (request.source instanceof U9AbstractFile) {
            activeRequests.add(request);
            executor.execute(new LoadTask(image.getContext(), request));
        }
    }

    /**
     * Held results are delivered before queued requests are submitted; each loop stops once
     * mPaused is true and leaves the rest queued.
     */
    private void drainQueues() {
        while (!mPaused && !deferredRequests.isEmpty()) {
            BitmapRequest request = deferredRequests.get(0);
            deliver(request);
            deferredRequests.remove(request);
        }
        while (!mPaused && !pendingRequests.isEmpty()) {
            BitmapRequest request = pendingRequests.get(0);
            submit(request);
            pendingRequests.remove(request);
        }
    }

    /**
     * Removal comes first so cancelled requests also leave the active list.
     */
    private void deliver(BitmapRequest request) {
        activeRequests.remove(request);
        if (request.cancelled) {
            return;
        }
        if (!mPaused) {// mPaused为true的话,不直接显示,而是加到deferredRequests列表,等resume时再处理。
            request.sendToTarget();
        } else {
            deferredRequests.add(request);
        }
    }

    private static abstract class BitmapRequest<T> {
        protected ImageLoader loader;
        /**
         * The source's hashCode, also stored as the view's tag; a later request on the same view
         * overwrites the tag, which is how stale results are recognised. Sources with equal hash
         * codes share a key.
         */
        protected Object key;
        protected WeakReference<ImageView> viewRef;
        protected T source;
        protected int size;

        /**
         * Written on a worker thread and read on the main thread after the Handler post.
         */
        protected Bitmap result;
        protected boolean finished = false;
        protected boolean cancelled = false;

        private BitmapRequest(ImageLoader loader, ImageView image, T source, int size) {
            this.loader = loader;
            this.key = source.hashCode();
            image.setTag(key);
            this.viewRef = new WeakReference<>(image);
            this.source = source;
            this.size = size;
            this.result = null;
        }

        /**
         * Only marks the flag; the LoadTask still runs to the end and deliver discards its result.
         */
        private void cancel() {
            cancelled = true;
        }

        public abstract boolean isDuplicateOf(BitmapRequest prev);

        public abstract void sendToTarget();
    }

    private static class FileRequest extends BitmapRequest<U9AbstractFile> {

        private FileRequest(ImageLoader loader, ImageView image, U9AbstractFile source, int size) {
            super(loader, image, source, size);
        }

        /**
         * Applies the result only if the view still carries this request's key, caching it under
         * that key; a null result shows the type icon instead.
         */
        @Override
        public void sendToTarget() {
            ImageView image = viewRef.get();
            if (image != null && key.equals(image.getTag())) {
                if (result != null) {
                    image.setImageBitmap(result);
                    // Cache;
                    BitmapCache.getInstance().putBitmap(key, result);
                } else {
                    image.setImageResource(FileUtils2.getIconRes(source));
                }
            }
        }

        /**
         * A duplicate has the same live view and an equal source; a cleared view never matches.
         */
        @Override
        public boolean isDuplicateOf(BitmapRequest prev) {
            if (null == prev) {
                return false;
            }
            ImageView prevView = (ImageView) prev.viewRef.get();
            ImageView thisView = viewRef.get();
            if (thisView != null && thisView.equals(prevView)) {
                Object prevSource = prev.source;
                if (source.equals(prevSource)) {
                    return true;
                }
            }
            return false;
        }
    }

    private class LoadTask implements Runnable {
        private Context mContext;
        private BitmapRequest<U9AbstractFile> request;

        private LoadTask(Context context, BitmapRequest<U9AbstractFile> request) {
            this.mContext = context;
            this.request = request;
        }

        /**
         * If the view is gone or retagged since submission, the request is marked cancelled but
         * still posted so deliver removes it from activeRequests.
         */
        @Override
        public void run() {
            U9AbstractFile file = request.source;
            ImageView image = request.viewRef.get();
            if (image == null || !image.getTag().equals(request.key)) {
                request.cancelled = true;
                request.finished = true;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOADED, request));
                return;
            }
            // Resolves which file on disk to preview; it stays null when there is nothing to show.
            File dummyFile = null;
            if (file instanceof U9File) {
                dummyFile = new File(request.source.getPath());
            } else if (file instanceof U9VirtualFolder) {
                // Sorts a copy of the children so the folder's own list keeps its order, then
                // previews the first under FileComparator(1); an empty folder yields no file.
                U9VirtualFolder folder = (U9VirtualFolder) file;
                if (!folder.getChildren().isEmpty()) {
                    List<U9File> children = new ArrayList<>(folder.getChildren());
                    Collections.sort(children, new FileUtils2.FileComparator(1));
                    U9File childFile = children.get(0);
                    dummyFile = new File(childFile.getPath());
                }
            } else if (file instanceof U9Favorite) {
                U9Favorite favorite = (U9Favorite) file;
                // Only favorites of type 2 supply a path to preview.
                if (favorite.getFavoriteType() == 2) {
                    dummyFile = new File(favorite.getItemPath());
                }
            }

            // Stays null for a missing file or an unrecognised type, and sendToTarget then shows
            // the type icon.
            Bitmap bitmap = null;
            if (dummyFile != null && dummyFile.exists()) {
                if (FileUtils2.isImageFile(dummyFile.getPath())) {
                    bitmap = BitmapUtils.createThumbnail(dummyFile.getPath(), request.size);
                } else if (FileUtils2.isVideoFile(dummyFile.getPath())) {
                    bitmap = BitmapUtils.loadVideoFrame(dummyFile.getPath(), mContext.getResources(),
                            R.drawable.img_video_play, request.size);
                } else if (FileUtils2.isApkFile(FileUtils2.getExtension(dummyFile.getPath()))) {
                    bitmap = BitmapUtils.loadAppIconBitmap(mContext.getPackageManager(), dummyFile.getPath());
                }
            }
            // Result and finished are set before posting, so the main thread sees them when
            // deliver runs.
            request.result = bitmap;
            request.finished = true;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOADED, request));
        }
    }
}

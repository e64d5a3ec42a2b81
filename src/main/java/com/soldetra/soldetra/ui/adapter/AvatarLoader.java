/*
 * Loads and shapes user avatars and file-type icons into ImageViews, and builds QR code strings
 * and bitmaps. Avatar lookups try the memory cache first, then the BitmapCache files under
 * avatarDir, then the server. Background work runs on the AppConfig executor, and view updates are
 * posted to the main-thread handler. Each load first stamps the view's tag with the id or item it
 * is for, and background results are applied only while the tag still matches, so a recycled view
 * ends up showing its latest request. refreshAvatar also asks the server for the current avatar
 * URL, stores it in PreferenceStore and replaces the stored bitmap before redrawing.
 */
package com.soldetra.soldetra.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.server.CloudTransferClient;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.qrcode.payload.QrConnectMessage;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarLoader {
    /**
     * Holds the single instance. The JVM builds it when getInstance first touches this class, and
     * class initialization guarantees that concurrent first callers get the same object.
     */
    private static class InstanceHolder {
        private static final AvatarLoader INSTANCE = new AvatarLoader();
    }

    public static AvatarLoader getInstance() {
        return AvatarLoader.InstanceHolder.INSTANCE;
    }

    private AvatarLoader() {

    }

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, where
     * ImageViews and the listener callbacks may be touched.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Must be called on the main thread, because AsyncTask runs onPreExecute on the caller's
     * thread and that method touches the view. The item is set as the tag before the task starts,
     * so onPostExecute can tell whether the view was reused for another item in the meantime. The
     * task runs on the shared AppConfig executor rather than AsyncTask's default one.
     */
    public void loadFileIcon(ImageView view, FileTransferItem item) {
        view.setTag(item);
        new AsyncTask<FileTransferItem, Void, Object>() {
            @Override
            protected Object doInBackground(FileTransferItem... params) {
                return loadIcon(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows a placeholder shape at once, so a reused view does not keep its old icon
                // while the lookup runs.
                view.setImageResource(R.drawable.rect_white_r4dp);
            }

            // Returns either an Integer drawable resource id or a Drawable, and onPostExecute
            // branches on which one it got. The file type is read from the captured item, not from
            // params.
            protected Object loadIcon(FileTransferItem... params) {
                // This starting value survives only on the 601 path when no app drawable is found.
                // Every other case, default included, assigns its own resource.
                int icon = R.drawable.icon_file_apk;
                switch (item.getFileType()) {
                    case 100:
                        icon = R.drawable.icon_file_folder_middle;
                        break;
                    case 200:
                        icon = R.drawable.icon_file_image;
                        break;
                    case 300:
                        icon = R.drawable.icon_file_video_middle;
                        break;
                    case 400:
                        icon = R.drawable.icon_file_music_middle;
                        break;
                    case 500:
                        icon = R.drawable.icon_file_txt_middle;
                        break;
                    case 504:
                        icon = R.drawable.icon_file_pdf_middle;
                        break;
                    case 501:
                        icon = R.drawable.icon_file_word_middle;
                        break;
                    case 502:
                        icon = R.drawable.icon_file_ppt_middle;
                        break;
                    case 503:
                        icon = R.drawable.icon_file_excel_middle;
                        break;
                    case 600:
                        icon = R.drawable.icon_file_zip_middle;
                        break;
                    case 601:
                        // uses the app's own icon, else the generic apk icon
                        Context context = view.getContext();
                        // The note carries a package name here. An empty one skips the
                        // PackageManager lookup entirely.
                        String packageName = item.getNote();
                        if (!TextUtils.isEmpty(packageName)) {
                            // Runs on the executor thread, so the package lookup does not block
                            // the UI.
                            Drawable drawable = BitmapUtils.loadAppDrawable(context.getPackageManager(), packageName);
                            if (drawable != null) {
                                return drawable;
                            }
                        }
                        break;
                    case 102:
                        icon = R.drawable.icon_file_merge;
                        break;
                    default:
                        icon = R.drawable.icon_file_unknown_middle;
                        break;
                }
                return icon;
            }

            @Override
            protected void onPostExecute(Object icon) {
                super.onPostExecute(icon);
                // Applies the icon only if the view's tag is still this item.
                if (view.getTag() == item) {
                    // A resource id arrives boxed as an Integer and is unboxed for
                    // setImageResource.
                    if (icon instanceof Integer) {
                        view.setImageResource((int) icon);
                    } else if (icon instanceof Drawable) {
                        view.setImageDrawable((Drawable) icon);
                    }
                }
            }
        }.executeOnExecutor(AppConfig.getInstance().getExecutor(), item);
    }

    /**
     * Serializes connection details into the string a QR code encodes. A QrConnectMessage built
     * with 21 is given the ip, conf as its type, a fixed device type of 2, the ssid argument
     * through setPassword, the transfer id and the user id. Its toString is returned.
     */
    public String buildQrCode(String ip, int conf, String ssid, TransferId transferId, String userId) {
        QrConnectMessage message = new QrConnectMessage(21);
        message.setIp(ip).setType(conf).setDeviceType(2)
                .setPassword(ssid).setDevice(transferId)
                .setUserId(userId);
        return message.toString();
    }

    /**
     * Reads the avatar file synchronously on the calling thread, bypassing the memory cache, and
     * scales it to 84 dp before showing it. An id of zero or below, or a cache miss, leaves the
     * view unchanged.
     */
    public void showCachedAvatar(ImageView view, long id) {
        if (id <= 0) {
            return;
        }
        final String key = avatarKey(id);

        Bitmap bitmap = BitmapCache.getInstance().getCachedBitmap(avatarDir, key);
        if (bitmap != null) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, DisplayUtils.dpToPx(84));
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * An empty file string reports null to the listener at once, on the calling thread. Otherwise
     * the QR bitmap is built off the main thread from source and the file string at 164 dp, and
     * the result is posted back to the main thread.
     */
    public void processAndDeliver(final String file, final Bitmap source, final BitmapListener listener) {
        if (TextUtils.isEmpty(file)) {
            listener.onResult(null);
            return;
        }

        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = BitmapUtils.createQrCode(source, file, DisplayUtils.dpToPx(164));
                notifyListener(listener, result);
            }
        });
    }

    /**
     * Returns the current user's avatar from memory, then from the avatar files, and otherwise
     * decodes the bundled default avatar. An id of 0 skips both caches. The file read and the
     * decode both run on the calling thread.
     */
    public Bitmap getAvatarBitmap(Context context) {
        Bitmap bitmap = null;
        long id = UserManager.getInstance().getId();
        if (id != 0) {
            final String key = avatarKey(id);
            bitmap = getMemoryCache().get(key);
            if (bitmap == null) {
                bitmap = BitmapCache.getInstance().getCachedBitmap(avatarDir, key);
            }
        }

        if (bitmap != null) {
            return bitmap;
        }
        return BitmapFactory.decodeResource(context.getResources(),
                defaultAvatarRes(false));
    }

    /**
     * The tag is the boxed Long id, which applyAvatar later casts back to compare. An id of 0
     * means no user, so the default avatar is set directly with no network call. A memory hit
     * still goes through applyAvatar, so shaping and the tag check apply to it too. fetch is
     * passed on as the save flag of fetchAvatarFromServer. type selects the shape: 1 gives a
     * circle, 2 a rounded square, and anything else leaves the bitmap unshaped.
     */
    public void loadAvatar(final ImageView view, final long id, final boolean fetch, final int type) {
        view.setTag(id);
        if (id == 0) {
            view.setImageResource(defaultAvatarRes(fetch));
            return;
        }

        final String key = avatarKey(id);
        Bitmap bitmap = getMemoryCache().get(key);
        if (bitmap != null) {
            applyAvatar(bitmap, view, id, type);
            return;
        }

        AppConfig.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A file hit is put back with putBitmap under the same key that the memory lookup
                // above uses, before it is shown.
                final Bitmap bitmap = BitmapCache.getInstance().getCachedBitmap(avatarDir, key);
                if (bitmap != null) {
                    BitmapCache.getInstance().putBitmap(avatarKey(id), bitmap);
                    applyAvatar(bitmap, view, id, type);
                } else {
                    fetchAvatarFromServer(fetch, id, view, type);
                }
            }
        });
    }

    /**
     * Draws the signed-in user's circular avatar from whatever is cached, then asks the server for
     * the current URL and redraws the circle when a new bitmap arrives. A failure leaves the first
     * image in place.
     */
    public void refreshAvatar(ImageView view) {
        final long id = UserManager.getInstance().getId();
        loadAvatar(view, id, true, 1);
        if (id == 0) {
            return;
        }
        fetchProfile(id, new AvatarCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                applyAvatar(bitmap, view, id, 1);
            }
            @Override
            public void onFailed(Bitmap bitmap) {}
        });
    }

    /**
     * Sends the URL last saved in PreferenceStore for this id, or an empty string when none is
     * saved. On success the bitmap is cached under avatarDir and shown, and with save set it is
     * also written to head.png in the user's directory. On failure null is applied, which shows
     * the default avatar.
     */
    private void fetchAvatarFromServer(final boolean save, final long id, final ImageView view, final int type) {
        String localUrl = PreferenceStore.getInstance().getAvatarUrl(String.valueOf(id));
        String avatarUrl = localUrl == null ? "" : localUrl;
        CloudTransferClient.getInstance().fetchHeadImage(id, avatarUrl, new CloudTransferClient.ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                handleAvatar(bitmap);
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                applyAvatar(null, view, id, type);
            }

            public void handleAvatar(final Bitmap bitmap) {
                final String key = avatarKey(id);
                cacheAvatar(key, bitmap);
                applyAvatar(bitmap, view, id, type);
                if (save) {
                    saveAvatarFile(id, bitmap);
                }
            }
        });
    }

    /**
     * Works in two steps. checkHeadUrl returns the URL the server holds, which is saved in
     * PreferenceStore for this id before the bitmap is downloaded from it. If either step fails,
     * onFailed(null) goes to the callback, which may be null.
     */
    public void fetchProfile(final long id, @Nullable final AvatarCallback callback) {
        String localUrl = PreferenceStore.getInstance().getAvatarUrl(String.valueOf(id));
        String avatarUrl = localUrl == null ? "" : localUrl;
        CloudTransferClient.getInstance().checkHeadUrl(id, avatarUrl, new CloudTransferClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String url) {
                saveAvatarUrl(url);
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                notifyAvatar(callback, null);
            }

            public void saveAvatarUrl(String avatarUrl) {
                PreferenceStore.getInstance().setAvatarUrl(String.valueOf(id), avatarUrl);
                downloadAvatar(id, avatarUrl, callback);
            }
        });
    }

    /**
     * A new bitmap replaces what is stored for this id: the entry under avatarDir is removed and
     * the bitmap is put under the same key. A null bitmap on success skips caching and reaches the
     * callback as onFailed.
     */
    private void downloadAvatar(final long id, String url, final AvatarCallback callback) {
        CloudTransferClient.getInstance().fetchHeadImage(id, url, new CloudTransferClient.ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                handleDownloaded(bitmap);
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                notifyAvatar(callback, null);
            }

            public void handleDownloaded(final Bitmap bitmap) {
                if (null != bitmap) {
                    String key = avatarKey(id);
                    BitmapCache.getInstance().removeBitmap(avatarDir, key);
                    BitmapCache.getInstance().putBitmap(key, bitmap);
                }
                notifyAvatar(callback, bitmap);
            }
        });
    }

    /**
     * Turns a nullable result into one of the callback's two methods. onFailed always receives
     * null.
     */
    private void notifyAvatar(AvatarCallback callback, @Nullable final Bitmap bitmap) {
        if (null == callback) {
            return;
        }

        if (null != bitmap) {
            callback.onLoaded(bitmap);
        } else {
            callback.onFailed(null);
        }
    }

    /**
     * Writes to the fixed name head.png in the directory BitmapCache gives for this user,
     * replacing any earlier file. PNG is lossless, so the quality of 100 has no effect. An
     * IOException is printed and swallowed.
     */
    private void saveAvatarFile(long id, Bitmap bitmap) {
        try {
            String dir = BitmapCache.getInstance().getUserDirectory(id);
            File file = new File(dir, "head" + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The work is posted to handler, so callers on any thread are fine. A view with no tag is
     * ignored.
     */
    private void applyAvatar(final Bitmap bitmap, final ImageView view, final long id, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.getTag() == null) {
                    return;
                }
                long tag = (long) view.getTag();
                // A stale tag drops the result. A null bitmap shows the default avatar instead.
                if (id != tag) {
                    return;
                }
                if (null == bitmap) {
                    view.setImageResource(defaultAvatarRes(false));
                    return;
                }

                // The shaped-bitmap key combines the avatar key, the type and the source bitmap's
                // identity, so another user or a newly downloaded avatar does not reuse it.
                final String shapeKey = avatarKey(id) + "_" + type + "_" + System.identityHashCode(bitmap);
                // Example: id 42 with type 1 looks up avatar_42_1_ followed by the identity hash.
                // On a hit the shaped bitmap is reused without redoing the crop.
                Bitmap transformed = BitmapCache.getInstance().getBitmap(shapeKey);
                if (transformed == null) {
                    transformed = bitmap;
                    // Types other than 1 and 2 cache and show the source bitmap unchanged under
                    // the shaped key.
                    if (type == 1) {
                        transformed = toCircle(transformed);
                    } else if (type == 2) {
                        transformed = toRoundedSquare(transformed);
                    }
                    BitmapCache.getInstance().putBitmap(shapeKey, transformed);
                }
                view.setImageBitmap(transformed);
            }
        });
    }

    /**
     * A null listener drops the result. The post makes onResult run on the main thread, as its
     * annotation asks, even though the bitmap is built on the executor.
     */
    private void notifyListener(final BitmapListener listener, final Bitmap bitmap) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(bitmap);
                }
            });
        }
    }

    /**
     * Rounds the corners with a 48 dp radius and a 6 dp border, both converted to pixels for the
     * current display.
     */
    private Bitmap toRoundedSquare(Bitmap source) {
        int radius = DisplayUtils.dpToPx(48);
        int borderSize = DisplayUtils.dpToPx(6);
        return BitmapUtils.roundCorners(source, radius, borderSize);
    }

    /**
     * Uses half the longer side as the radius. A 120 by 80 bitmap gives size 120 and radius 60.
     */
    private Bitmap toCircle(Bitmap source) {
        int size = Math.max(source.getWidth(), source.getHeight());
        return  BitmapUtils.cropCircle(source, size / 2);
    }

    private LruCache<Object, Bitmap> getMemoryCache() {
        return BitmapCache.getInstance().getMemoryCache();
    }

    private void cacheAvatar(String key, Bitmap bitmap) {
        BitmapCache.getInstance().cacheBitmap(avatarDir, bitmap, key);
    }

    /**
     * Key shared by the memory and file lookups of one user's avatar. Id 42 gives avatar_42, and
     * shaped copies append the type and the identity hash to it.
     */
    private String avatarKey(long id) {
        return "avatar_" + id;
    }

    private int defaultAvatarRes(boolean circle) {
        if (circle) {
            return R.drawable.icon_default_avatar;
        } else {
            return R.drawable.icon_default_avatar;
        }
    }

    /**
     * Directory name passed with every BitmapCache file lookup, write and removal of an avatar.
     */
    private String avatarDir = "avatars";

    /**
     * Receives results from fetchProfile. onFailed gets null whenever the URL check or the
     * download fails or returns no bitmap.
     */
    public interface AvatarCallback {
        @MainThread
        void onLoaded(Bitmap bitmap);
        void onFailed(Bitmap bitmap);
    }

    /**
     * Receives QR bitmaps from processAndDeliver, including null for an empty file string.
     */
    public interface BitmapListener {
        @MainThread
        void onResult(Bitmap bitmap);
    }
}

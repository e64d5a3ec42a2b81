/*
 * Backs one chat row for a transfer message: file, share notice or text. It turns the message's
 * type, direction (`getFrom`), state and file type codes into the row's text, size, state label,
 * icon, progress and image thumbnail. Taps on the row go to the `DeviceChatViewModel` controller.
 * As a `TransferListener` it also receives transfer callbacks, changes the shared message entity
 * in place, fires property-change notifications for the bindings, and passes some callbacks on to
 * an optional nested listener. `completeDownload` moves finished temp data into the download
 * folder, then plays a short progress animation that ends in `onPathSelected` and a database
 * update.
 */
package com.soldetra.soldetra.ui.wirelessdisk.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.MessageTransfer;
import com.soldetra.soldetra.ui.entity.transfer.ShareTransfer;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.transfer.TransferListener;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.TapThrottle;
import com.soldetra.soldetra.utils.TimeFormatUtils;

import java.io.File;
import java.io.IOException;

public class FileMessageViewModel extends BaseObservable implements TransferListener {
    /**
     * Set only by `getMessageText` for type-3 `MessageTransfer` rows: true when the message code
     * is 1. Reading the text therefore also refreshes this flag.
     */
    public final ObservableBoolean selected = new ObservableBoolean();
    /**
     * The entity is changed in place by the state methods. Several methods cast it to
     * `FileTransferItem` without checking (`isCompleted`, `isRejected`, `onLongClick`, `onCancel`,
     * `resend`), so they must only be called for file rows, or they throw `ClassCastException`.
     */
    private TransferBase message;
    private Context mContext;
    /**
     * Optional second listener. It receives `onProgress` (received files only), `onPathSelected`
     * (from `onDownloadComplete`), `onFailed` and `onCancel` (received files only). Every forward
     * checks it for null.
     */
    private TransferListener listener;
    /**
     * Does the real transfers, menus and icon loading. Only `refreshFileList` checks it for null;
     * every other use assumes it is set.
     */
    private DeviceChatViewModel controller;


    /**
     * Only stores its arguments. Nothing is loaded until a binding calls a getter.
     */
    public FileMessageViewModel(Context context, DeviceChatViewModel controller, TransferBase message) {
        this.controller = controller;
        mContext = context;
        this.message = message;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /**
     * Runs when a received file's action is tapped in state 6 or 10. If the item is not resumable,
     * the controller starts the download. If it is, the finished temp data is moved into the
     * download folder, and an animation drives progress to the total before marking the item
     * downloaded. A missing temp file ends in state 12; a rejected target path ends in state 9.
     * Both are stored in the database by device key, device id and timestamp.
     */
    public void completeDownload() {
        FileTransferItem fileTransferItem = (FileTransferItem) this.message;
        // State 7 is set first, so the row shows the downloading label during the move and
        // animation. `onFailed` later overwrites it if a check fails.
        fileTransferItem.setState(7);
        notifyPropertyChanged(100);
        if (fileTransferItem.isResumable()) {
            String title = fileTransferItem.getTitle();
            String key = fileTransferItem.getTargetDevice().toString();
            File temp = BitmapCache.getInstance().getTempFile(key, title);
            if (temp.exists()) {
                // `getName` keeps only the last part of the title, so a title such as "a/b.txt" is
                // saved as "b.txt" directly in the download folder.
                String downloadPath = BitmapCache.getInstance().getDownloadDir() + File.separator + new File(title).getName();
                // A name like ".." passes `getName` unchanged. The resulting "downloads/.."
                // resolves outside the folder, so the check fails and the move is refused.
                if (!isDirectChild(downloadPath)) {
                    onFailed(9);
                    DbManager.getInstance().updateMessageStatusByKey(fileTransferItem.getTargetDevice().toString(), fileTransferItem.getDeviceId(), fileTransferItem.getTimestamp(), 9);
                    return;
                }
                // Avoids replacing a file already in the download folder by choosing a unique path
                // instead.
                if (new File(downloadPath).exists()) {
                    downloadPath = FileUtils2.getUniquePath(downloadPath);
                }
                FileUtils.renameFile(temp.getPath(), downloadPath);
                // The final path is kept as the note. `animateProgress` passes it to
                // `onPathSelected`, and the long-click and delete checks later test it for
                // existence.
                fileTransferItem.setNote(downloadPath);
                animateProgress(fileTransferItem);
                // Only a regular file is recorded as a recent file. A directory, or a path the
                // rename did not create, is skipped.
                if (new File(downloadPath).isFile()) {
                    DbManager.getInstance().saveRecentFile(new U9File(downloadPath), 4);
                }
            } else {
                onFailed(12);
                DbManager.getInstance().updateMessageStatusByKey(fileTransferItem.getTargetDevice().toString(), fileTransferItem.getDeviceId(), fileTransferItem.getTimestamp(), 12);
            }
        } else {
            controller.onDownloadClick((FileTransferItem) this.message);
        }
    }

    /**
     * Compares two folders: the canonical form of the path's absolute parent, and the parent of
     * the path's own canonical form. They match only when resolving "..", "." or links does not
     * move the file out of the folder it names. A root path has no parent and returns false, and
     * so does any `IOException`.
     */
    private static boolean isDirectChild(String path) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        try {
            File canonicalParent = file.getCanonicalFile().getParentFile();
            return parent != null && canonicalParent != null && canonicalParent.equals(parent.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks controller → host → file manager, checking each for null. If any link is missing,
     * nothing is refreshed.
     */
    public void refreshFileList() {
        if (controller != null) {
            DeviceConnectionController host = controller.getHost();
            if (host != null) {
                FileManagerPanel fileManager = host.getFileManager();
                if (fileManager != null) {
                    fileManager.refreshDiskPage();
                }
            }
        }
    }

    /**
     * Animates a float up to the total byte count over one second. Each frame goes through
     * `onProgress`, so the row's progress fills as if the data were still arriving. On the end
     * callback, state 8 is set before `onPathSelected`, so listeners see the downloaded state. The
     * entity is written to the database last.
     */
    private void animateProgress(final FileTransferItem item) {
        ValueAnimator animator = ValueAnimator.ofFloat(item.getTotalBytes());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item.setState(8);
                onPathSelected(item.getNote());
                DbManager.getInstance().updateMessageFromEntity(item);
            }

        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The float is cast back to long. For a received file this stores it as the
                // transferred bytes, and the progress label can read, for example, 50.0 after half
                // the animation.
                onProgress((long) animatedValue, item.getTotalBytes());
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Used for received files in state 9. The controller starts the download of the same item
     * again.
     */
    public void resend() {
        controller.downloadFile((FileTransferItem) message);
    }

    public TransferBase getMessage() {
        return message;
    }


    /**
     * Only a `MessageTransfer` with code 3 reacts, by reloading the host's device list. The host
     * is not null-checked here.
     */
    public void onShareDiskClicked() {
        if (message instanceof MessageTransfer) {
            MessageTransfer msg = (MessageTransfer) this.message;
            if (msg.getCode() == 3) {
                DeviceConnectionController host = controller.getHost();
                host.loadDeviceList();
            }
        }
    }

    /**
     * Type 1 shows the file title. Type 2 picks one of four strings from the direction (1 for this
     * side, otherwise the other side) and whether sharing is selected. Type 3 returns the text and
     * updates `selected`. Any other type, or a type-3 message that is not a `MessageTransfer`,
     * gives null.
     */
    public String getMessageText(Context ctx) {
        switch (message.getType()) {
            case 1:
                return ((FileTransferItem) message).getTitle();
            case 2:
                ShareTransfer item = (ShareTransfer) message;
                if (item.getFrom() == 1) {
                    return ctx.getString(item.isSelected() ? R.string.msg_send_file_me_share_disk : R.string.msg_send_file_me_stop_share_disk);
                } else {
                    return ctx.getString(item.isSelected() ? R.string.msg_send_file_others_share_disk : R.string.msg_send_file_others_stop_share_disk);
                }
            case 3:
                if (message instanceof MessageTransfer) {
                    MessageTransfer msg = (MessageTransfer) this.message;
                    selected.set(msg.getCode() == 1);
                    return msg.getMessage();
                }
                break;
        }
        return null;
    }

    /**
     * For file rows, loads the user icon into the button when the file was sent from here (from
     * 1), and the device icon when it was received (from 2). Other rows leave the button
     * untouched.
     */
    public void updateDownloadButton(ImageView button) {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            if (transferItem.getFrom() == 1) {
                controller.loadUserIcon(button);
            } else if (transferItem.getFrom() == 2) {
                controller.loadDeviceIcon(button);
            }
        }
    }

    public boolean isRejected() {
        if (message != null) {
            FileTransferItem msg = (FileTransferItem) this.message;
            // True only for file type 700 in state 0. The null check guards the message, but the
            // cast still requires a file item.
            return msg.getFileType() == 700 && msg.getState() == 0;
        }
        return false;
    }

    public String getSizeText() {
        if (message.getType() == 1) {
            FileTransferItem item = (FileTransferItem) this.message;
            // File types 100 and 102 show the total byte count; every other file type shows
            // `getSize`. Non-file rows return null.
            if (item.getFileType() == 100 || item.getFileType() == 102) {
                return FileUtils2.formatSize(item.getTotalBytes());
            } else {
                return FileUtils2.formatSize(item.getSize());
            }
        }
        return null;
    }

    public boolean isCompleted() {
        return ((FileTransferItem) message).isResumable();
    }

    /**
     * Picks a label from the direction and state; any state not listed for that direction returns
     * null. The downloading labels take a percentage argument.
     */
    public String getState() {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            if (transferItem.getFrom() == 1) {
                //Note: states of a file sent by this device
                switch (transferItem.getState()) {
                    case 0:
                        return mContext.getString(R.string.msg_send_file_state_sending);
                    case 1:
                        return mContext.getString(R.string.msg_send_file_state_send);
                    case 2:
                    case 4:
                        return mContext.getString(R.string.msg_send_file_state_send_failed);
                    case 3:
                        // Float division gives a percentage, for example 250 of 1000 bytes gives
                        // 25.0. A total of 0 yields NaN or Infinity rather than an exception.
                        float uploadProgress = (float) transferItem.getTransferredBytes() / transferItem.getTotalBytes() * 100;
                        return mContext.getString(R.string.msg_send_file_state_me_downloading, uploadProgress);
                    case 5:
                        return mContext.getString(R.string.msg_send_file_state_me_upload_success);
                    case 8:
                        return mContext.getString(R.string.msg_send_file_state_other_downloaded);
                    case 12:
                        return mContext.getString(R.string.msg_send_file_state_me_deleted);
                    case 13:
                        return mContext.getString(R.string.msg_send_file_state_me_valid);
                }
            } else if (transferItem.getFrom() == 2) {
                //Note: states of a file received from the other device
                switch (transferItem.getState()) {
                    case 6:
                    case 10:
                        return mContext.getString(R.string.msg_send_file_state_me_not_downloaded);
                    case 7:
                        float downState = (float) transferItem.getTransferredBytes() / transferItem.getTotalBytes() * 100;
                        return mContext.getString(R.string.msg_send_file_state_me_downloading, downState);
                    case 8:
                        return mContext.getString(R.string.msg_send_file_state_me_downloaded);
                    case 9:
                        return mContext.getString(R.string.msg_send_file_state_me_not_download_failed);
                    case 11:
                        return mContext.getString(R.string.msg_send_file_state_me_valid);
                    case 12:
                        return mContext.getString(R.string.msg_send_file_state_me_deleted);
                }

            }
        }
        return null;
    }

    /**
     * A sent file counts as failed in states 2, 12 and 13, and a received file in states 9, 11 and
     * 12. A non-file row, or a file with any other direction, returns true. That makes
     * `isShowMore` and `onDeleteRequested` treat such rows as failed.
     */
    public boolean isFailed() {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            if (transferItem.getFrom() == 1) {
                return transferItem.getState() == 2 || transferItem.getState() == 12 || transferItem.getState() == 13;
            } else if (transferItem.getFrom() == 2) {
                switch (transferItem.getState()) {
                    case 9:
                    case 11:
                    case 12:
                        return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Only image files (type 200) get a thumbnail, and only while the controller has a device. The
     * view is sized first from the image's aspect ratio, then the bitmap is built on the app
     * executor. For example, with min 100 and max 200 pixels, a 100×400 image (ratio 0.25) becomes
     * 100×400, and a 400×100 image (ratio 4) becomes 400×100. Both are clamped to 200 on the long
     * side in the view and cropped to match.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadThumbnail(final ImageView imageView) {

        if (!(message instanceof FileTransferItem)) {
            return;
        }
        final FileTransferItem item = (FileTransferItem) message;
        final DeviceInfo device = controller.getDevice();
        if (device == null) {
            return;
        }

        if (item.getFileType() != 200) {
            return;
        }

        final int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.image_message_max_width);
        final int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.image_message_max_height);
        final int minWidth = mContext.getResources().getDimensionPixelSize(R.dimen.image_message_min_width);
        final int minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.image_message_min_height);
        int width = minWidth;
        int height = minHeight;

        int w = item.getImageWidth();
        int h = item.getImageHeight();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Unknown dimensions (either one 0) keep the minimum size. The loading icon is then shown
        // and no background work starts.
        if (w != 0 && h != 0) {
            float ratio = (float) w / h;
            //Note: if the aspect ratio of image is small
            if (ratio < (float) minWidth / maxHeight) {
                //Note: keep the width and adjust the height
                width = minWidth;
                height = (int) (width / ratio);
            } else if (ratio > (float) maxWidth / minHeight) {
                //Note: keep the height and adjust the width
                height = minHeight;
                width = (int) (height * ratio);
            } else if (ratio > (float) maxWidth / maxHeight) {
                //Note: keep the width, and adjust the height
                width = maxWidth;
                height = (int) (width / ratio);
            } else {
                // A ratio between the other bounds keeps the minimum height and scales the width.
                // With a minimum of 100, a ratio of 0.8 gives an 80×100 view.
                width = (int) (minWidth * ratio);
            }
        }

        //Note: the view is clamped, the bitmap keeps the full size and gets cropped below
        lp.width = Math.min(width, maxWidth);
        lp.height = Math.min(height, maxHeight);
        imageView.setLayoutParams(lp);

        if (item.getImageWidth() == 0 || item.getImageHeight() == 0) {
            imageView.setImageResource(R.drawable.icon_image_loading_small);
            return;
        }
        // The tag records which item this view was last bound to. `onPostExecute` applies the
        // bitmap only if the tag still holds the same key, so a view rebound to another row
        // meanwhile keeps its own image.
        imageView.setTag(item.getTargetDevice().toString());
        final int finalWidth = width;
        final int finalHeight = height;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap bmp = null;
                // The thumbnail field holds Base64 image data. Bad Base64 is turned into an empty
                // array, so `decodeByteArray` returns null and the loading icon is shown.
                if (!TextUtils.isEmpty(item.getThumbnailPath())) {

                    byte[] data;
                    try {
                        data = Base64.decode(item.getThumbnailPath(), Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        data = new byte[0];
                    }
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bmp != null) {
                        // The bitmap is scaled to the full computed size, then cut to the clamped
                        // view size from the middle. For a 100×400 result and a 200 maximum
                        // height, the crop starts at y = (400−200)/2 = 100.
                        bmp = Bitmap.createScaledBitmap(bmp, finalWidth, finalHeight, false);
                        if (finalWidth > maxWidth) {
                            int expect = (finalWidth - maxWidth) / 2;
                            bmp = Bitmap.createBitmap(bmp, expect, 0, maxWidth, finalHeight);
                        } else if (finalHeight > maxHeight) {
                            int expect = (finalHeight - maxHeight) / 2;
                            bmp = Bitmap.createBitmap(bmp, 0, expect, finalWidth, maxHeight);
                        }
                    }

                } else {
                    // Without inline data, the lookup order is: the memory cache by target device,
                    // then the stored message bitmap for this user, peer and device, then the
                    // local file named in the note, decoded near the target size and cropped the
                    // same way.
                    bmp = BitmapCache.getInstance().getBitmap(item.getTargetDevice());
                    if (bmp == null) {
                        DeviceInfo info = DeviceInfo.fromContext(mContext);
                        bmp = BitmapCache.getInstance().loadMessageBitmap(String.valueOf(info.userId), String.valueOf(device.userId), device.deviceId.toString(), item.getTargetDevice().toString());
                        if (bmp == null) {
                            if (!TextUtils.isEmpty(item.getNote()) && new File(item.getNote()).exists()) {
                                bmp = BitmapUtils.decodeScaled(item.getNote(), finalWidth, finalHeight);
                                if (bmp != null) {
                                    if (finalWidth > maxWidth) {
                                        int expect = (finalWidth - maxWidth) / 2;
                                        bmp = Bitmap.createBitmap(bmp, expect, 0, maxWidth, finalHeight);
                                    } else if (finalHeight > maxHeight) {
                                        int expect = (finalHeight - maxHeight) / 2;
                                        bmp = Bitmap.createBitmap(bmp, 0, expect, finalWidth, maxHeight);
                                    } else {
                                        bmp = Bitmap.createBitmap(bmp, 0, 0, finalWidth, finalHeight);
                                    }
                                }
                            }
                        }
                        // Only the bubble-framed copy is put in the cache. This call returns the
                        // unframed bitmap, while later loads that hit the cache get the framed
                        // one. The Base64 branch never fills the cache.
                        if (bmp != null) {
                            int resId = item.getFrom() == 1 ? R.drawable.rect_white_send_9patch : R.drawable.rect_white_receive_9patch;
                            Bitmap bubble = BitmapUtils.applyBubbleBackground(mContext, resId, bmp);
                            BitmapCache.getInstance().putBitmap(item.getTargetDevice(), bubble);
                        }
                    }
                }
                if (bmp != null) {
                    return bmp;
                }
                return null;

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The device was captured when the load started. If the controller has since
                // switched to another device, the result is dropped.
                if (!controller.isActiveDevice(device)) {
                    return;
                }
                if (imageView.getTag() != null) {
                    String key = (String) imageView.getTag();
                    if (item.getTargetDevice().toString().equals(key)) {

                        if (bitmap == null) {
                            imageView.setImageResource(R.drawable.icon_image_loading_small);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }.executeOnExecutor(AppConfig.getInstance().getExecutor());
    }

    /**
     * A sent file shows cancel in states 0 and 3 and the failed icon in states 2 and 4. A received
     * file, other than type 700, shows download in states 6 and 10, failed in 9 and cancel in 7.
     * Everything else uses the −1 sentinel and returns null, so no icon is drawn.
     */
    public Drawable getActionIcon() {
        int drawableId = -1;
        if (message instanceof FileTransferItem) {
            FileTransferItem transferItem = (FileTransferItem) message;
            if (transferItem.getFrom() == 1) {
                switch (transferItem.getState()) {
                    case 0:
                    case 3:
                        drawableId = R.drawable.icon_action_cancel_red;
                        break;
                    case 2:
                    case 4:
                        drawableId = R.drawable.icon_send_failed;
                        break;
                }
            } else if (transferItem.getFrom() == 2 && transferItem.getFileType() != 700) {
                switch (transferItem.getState()) {
                    case 6:
                    case 10:
                        drawableId = R.drawable.icon_action_download_blue;
                        break;
                    case 9:
                        drawableId = R.drawable.icon_send_failed;
                        break;
                    case 7:
                        drawableId = R.drawable.icon_action_cancel_red;
                        break;
                }
            }
        }

        if (drawableId != -1) {
            return mContext.getResources().getDrawable(drawableId);
        }
        return null;
    }

    /**
     * A sent file is in progress only in state 3. Any other direction is judged by state 7.
     */
    public boolean isInProgress() {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            if (transferItem.getFrom() == 1) {
                return transferItem.getState() == 3;
            } else {
                return transferItem.getState() == 7;
            }

        }
        return false;
    }

    public float getProgress() {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            // Returns a fraction from 0 to 1, for example 250/1000 gives 0.25. A zero total gives
            // NaN or Infinity.
            return (float) transferItem.getTransferredBytes() / transferItem.getTotalBytes();
        }
        return 0;
    }

    /**
     * Repeated taps in quick succession are dropped by the throttle. The cases mirror
     * `getActionIcon`: the icon shown decides what the tap does, such as a cancel icon in state 0
     * or 3 pausing, and a failed icon in state 2 or 4 asking the controller to resume.
     */
    public void onActionClick() {
        if (TapThrottle.isRecentAction()) {
            return;
        }
        if (!(message instanceof FileTransferItem)) {
            return;
        }
        final FileTransferItem item = (FileTransferItem) message;
        if (item.getFrom() == 1) {
            switch (item.getState()) {
                case 0:
                case 3:
                    pauseTransfer(item);
                    break;
                case 2:
                case 4:
                    requestResume();
                    break;
                case 8:
                    break;
            }

        } else if (item.getFrom() == 2) {

            switch (item.getState()) {
                case 6:
                case 10:
                    completeDownload();
                    break;
                case 9:
                    resend();
                    break;
                case 7:
                    cancelDownload(item);
                    break;
            }
        }

    }

    /**
     * A tap on a file row opens the file (or offers its download) through the chat.
     */
    public void onItemClick() {
        if (message instanceof FileTransferItem) {
            controller.onItemClick((FileTransferItem) message);
        }
    }

    /** The "more" button is shown on failed file rows; it opens the resend menu. */
    public boolean isShowMore() {
        return message instanceof FileTransferItem && isFailed();
    }

    /**
     * Passes this view model so the controller's menu can act on this row, such as resending it.
     */
    public void onMoreClick() {
        controller.showItemMenu(this);
    }

    /** The time the message was sent or received. */
    public String getDate() {
        if (message instanceof FileTransferItem) {
            // The modified time is formatted. Non-file rows get an empty string.
            return TimeFormatUtils.formatTimestamp(((FileTransferItem) message).getModifiedTime(), true);
        }
        return "";
    }

    /**
     * The controller receives this view model, so it can drive the row's state as the resumed
     * transfer reports back.
     */
    private void requestResume() {
        controller.resumeItem(this);
    }

    /**
     * Cancels through the controller and moves the item to state 2. The row then shows the
     * send-failed label and icon, and the next tap resumes it. Unlike `cancelDownload`, the new
     * state is not written to the database.
     */
    public void pauseTransfer(FileTransferItem item) {
        controller.cancelTransfer(item);
        item.setState(2);
        notifyPropertyChanged(23);
        notifyPropertyChanged(100);
        notifyPropertyChanged(77);
        notifyPropertyChanged(99);
    }

    /**
     * Only for items that are not resumable. The transfer is cancelled, the state returns to 6 and
     * is stored, and the download icon reappears. Resumable items are left unchanged.
     */
    public void cancelDownload(FileTransferItem item) {
        if (!item.isResumable()) {
            controller.cancelTransfer(item);
            item.setState(6);
            DbManager.getInstance().updateMessageStatusByKey(item.getTargetDevice().toString(), item.getDeviceId(), item.getTimestamp(), 6);
            notifyPropertyChanged(77);
            notifyPropertyChanged(100);
        }
    }

    /**
     * Dims the row while it is pressed. Sent (1) and downloaded (8) items open the forwarding
     * popup, and the dimming ends when it is dismissed. A received, resumable item whose file is
     * gone is marked 12 in the database and on screen instead, with no popup. Every branch returns
     * true, so the long press is consumed.
     */
    public boolean onLongClick(final View v) {
        v.setAlpha(0.42f);
        final FileTransferItem item = (FileTransferItem) this.message;
        if (item.getState() == 1 || item.getState() == 8) {
            if (message.getFrom() == 2 && item.isResumable()) {
                if (!FileUtils.fileExists(((FileTransferItem) this.message).getNote())) {
                    DbManager.getInstance().updateMessageStatus(item, 12);
                    onFailed(12);
                    // The touch listener returns false, so normal touch handling continues. It
                    // removes itself after the first up or cancel, which restores full alpha.
                    v.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    v.setAlpha(1f);
                                    v.setOnTouchListener(null);
                                    break;
                            }
                            return false;
                        }
                    });
                    return true;
                }
            }

            PopupHelper.showForwardingTips(controller, this, item, v, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    v.setAlpha(1f);
                }
            });
        } else {
            //Note: restores the alpha once the touch is released
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            v.setOnTouchListener(null);
                            break;
                    }
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Sent files are always deleted. Received files are deleted only if `isFailed` is false. A
     * downloaded, non-resumable image whose note file no longer exists is then reset to state 6
     * and stored, so it shows as not downloaded.
     */
    public void onDeleteRequested() {
        if (message.getType() == 1) {
            FileTransferItem transferItem = (FileTransferItem) this.message;
            if (transferItem.getFrom() == 1) {
                controller.deleteMessage(transferItem);
            } else if (transferItem.getFrom() == 2) {
                if (!isFailed()) {
                    controller.deleteMessage(transferItem);
                }
                //Note: a downloaded image whose file is gone is marked as not downloaded
                String note = transferItem.getNote();
                if (transferItem.getFileType() == 200 && !TextUtils.isEmpty(note) && !FileUtils.fileExists(note)) {
                    if (!transferItem.isResumable() && transferItem.getState() == 8) {
                        onFailed(6);
                        DbManager.getInstance().updateMessageStatus(transferItem, 6);
                    }
                }
            }
        }
    }

    /**
     * Resumes a received file from the data already on disk. The transferred count becomes the
     * size of the temp path, so the label starts at the partial percentage, and the state returns
     * to 7.
     */
    public void restartDownload() {
        if (message.getType() == 1) {
            FileTransferItem tmp = (FileTransferItem) this.message;
            ((FileTransferItem) message).setTransferredBytes(getLocalFileSize(tmp));
            tmp.setState(7);
            notifyPropertyChanged(100);
            notifyPropertyChanged(77);
        }
    }

    /**
     * Returns 0 when the note is null, even if temp data exists. Otherwise it returns the size of
     * the temp file or directory for this device and title.
     */
    private long getLocalFileSize(FileTransferItem msg) {
        if (msg.getNote() == null) {
            return 0;
        }
        String key = msg.getTargetDevice().toString();
        String title = msg.getTitle();
        File file = BitmapCache.getInstance().getTempFile(key, title);
        return FileUtils2.getDirectorySize(new File(file.getPath()));
    }


    /**
     * Notifies only when the state actually changes, so repeated calls cause no extra rebinding.
     */
    public void resetToNotDownloaded() {
        if (message instanceof FileTransferItem) {
            FileTransferItem item = (FileTransferItem) this.message;
            if (item.getState() != 6) {
                item.setState(6);
                notifyPropertyChanged(100);
                notifyPropertyChanged(77);
            }
        }
    }

    /**
     * Changes only the in-memory state to 8. Nothing is written to the database here.
     */
    public void markDownloaded() {
        if (message.getType() == 1) {
            ((FileTransferItem) message).setState(8);
            notifyPropertyChanged(99);
            notifyPropertyChanged(23);
            notifyPropertyChanged(100);
            notifyPropertyChanged(77);
        }
    }

    /**
     * Sent files update through `updateProgressState`, and their total is ignored. Received files
     * store the transferred count and are the only ones forwarded to the nested listener.
     */
    @Override
    public void onProgress(long transferred, long total) {
        switch (message.getFrom()) {
            case 1:
                updateProgressState(transferred);
                break;
            case 2:
                if (message.getType() == 1) {
                    ((FileTransferItem) message).setTransferredBytes(transferred);
                    notifyPropertyChanged(99);
                    notifyPropertyChanged(23);
                    notifyPropertyChanged(77);
                    notifyPropertyChanged(76);
                }
                if (listener != null) {
                    listener.onProgress(transferred, total);
                }
                break;
        }
    }

    /**
     * Type-700 items stay in state 0. For other items, the first callback only switches the state
     * to 3, and its byte count is not stored. Later callbacks store the count.
     */
    private void updateProgressState(long transferred) {
        if (message.getType() == 1) {
            FileTransferItem item = (FileTransferItem) this.message;
            if (item.getFileType() == 700) {
                item.setState(0);
                notifyPropertyChanged(95);
            } else if (item.getState() != 3) {
                item.setState(3);
                notifyPropertyChanged(99);
                notifyPropertyChanged(100);
                notifyPropertyChanged(29);
                notifyPropertyChanged(76);
            } else {
                item.setTransferredBytes(transferred);
                notifyPropertyChanged(99);
                notifyPropertyChanged(23);
                notifyPropertyChanged(77);
                notifyPropertyChanged(76);
            }
        }
    }


    /**
     * The same callback means "sent" for outgoing files and "download finished" for incoming ones.
     * The switch on direction chooses which.
     */
    @Override
    public void onPathSelected(String path) {
        switch (message.getFrom()) {
            case 1:
                markSendStarted();
                break;
            case 2:
                onDownloadComplete(path);
                break;
        }
    }

    /**
     * Sets state 1, which `getState` shows as the sent label for outgoing files.
     */
    private void markSendStarted() {
        if (message.getType() == 1) {
            ((FileTransferItem) message).setState(1);
            notifyPropertyChanged(99);
            notifyPropertyChanged(100);
            notifyPropertyChanged(29);
            notifyPropertyChanged(95);
            notifyPropertyChanged(77);
            notifyPropertyChanged(24);
        }
    }

    /**
     * The state is not changed here. `animateProgress` has already set 8 before calling. The toast
     * always names "/Downloads", whatever the path. The disk page of the file manager is then
     * refreshed so the new file appears.
     */
    private void onDownloadComplete(String path) {
        if (message.getType() == 1) {
            notifyPropertyChanged(99);
            notifyPropertyChanged(100);
            notifyPropertyChanged(29);
            notifyPropertyChanged(77);
            notifyPropertyChanged(24);
            ToastHelper.getInstance().showMessage(mContext.getString(R.string.msg_send_file_downloaded, "/Downloads"));
            if (listener != null) {
                listener.onPathSelected(path);
            }
            refreshFileList();
        }
    }

    /**
     * The error code becomes the new state directly, and progress resets to 0. For example,
     * `onFailed(9)` gives state 9, which `getState` shows as failed and which `onActionClick`
     * turns into a resend. The code is forwarded to the nested listener even for non-file rows.
     */
    @Override
    public void onFailed(int code) {
        if (message.getType() == 1) {
            FileTransferItem item = (FileTransferItem) this.message;
            item.setState(code);
            item.setTransferredBytes(0);
            notifyPropertyChanged(23);
            notifyPropertyChanged(100);
            notifyPropertyChanged(95);
            notifyPropertyChanged(77);
            notifyPropertyChanged(99);
        }

        if (listener != null) {
            listener.onFailed(code);
        }
    }

    /**
     * Matches a transfer to this row: true only for a file item whose target device string equals
     * the given path.
     */
    @Override
    public boolean acceptPath(String path) {
        if (message instanceof FileTransferItem) {
            return ((FileTransferItem) message).getTargetDevice().toString().equals(path);
        }
        return false;
    }

    /**
     * Outgoing files are cancelled and set to state 2, like `pauseTransfer` but with fewer
     * notifications. Incoming files behave like `cancelDownload` without the database write, and
     * the cancel is then forwarded to the nested listener.
     */
    @Override
    public void onCancel() {
        switch (message.getFrom()) {
            case 1:
                FileTransferItem item = (FileTransferItem) this.message;
                controller.cancelTransfer(item);
                item.setState(2);
                notifyPropertyChanged(100);
                notifyPropertyChanged(77);
                break;
            case 2:
                FileTransferItem msg = (FileTransferItem) this.message;
                if (!msg.isResumable()) {
                    controller.cancelTransfer(msg);
                    msg.setState(6);
                    notifyPropertyChanged(100);
                    notifyPropertyChanged(77);
                }
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }

    }

    /**
     * Equality is identity only, and `hashCode` is not overridden, so two view models for the same
     * message are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        return false;
    }
}

/*
 * Shows a bottom-aligned dialog that lists details of one U9File as name/value rows under its icon
 * and name. loadDetails first fills an insertion-ordered map with the values that are quick to get
 * and with "counting" placeholders, and renders it at once. A background thread then overwrites
 * the placeholders in the same map and posts message 0x0a to a Handler built on the main thread,
 * which rebuilds the rows. The file must be set through setFile or the builder before the view is
 * created, or no details are loaded.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 文件详情Dialog
 */
public class FileDetailDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    private U9File file;
    private FrameLayout contentLayout;
    /**
     * Shared by the main thread and the worker thread: the worker writes into it and the handler
     * re-reads it when it rebuilds the rows.
     */
    private HashMap<String, String> details;
    /**
     * Created in onViewCreated; the worker thread only posts to it if it is non-null.
     */
    private Handler mHandler;
    private ImageView fileIcon;
    private TextView titleText;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the dialog is dismissed here rather than by
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按下返回键时隐藏dialog
            this.dismiss();
            return true;
        }
        return false;
    }

    public void setFile(U9File file) {
        this.file = file;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so its window is set up here: no title
        // bar, transparent background, and placed at the bottom center.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        }

        View view = inflater.inflate(R.layout.common_u9_dialog_detail_fragment, container, false);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);
        fileIcon = (ImageView) view.findViewById(R.id.iv_dialog_file_detail);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置监听返回键关闭Dialog
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }

        // A Handler built with no Looper argument binds to the current thread's Looper, which here
        // is the main thread, so refreshDetails runs on the UI thread.
        mHandler = new DialogDetailHandler(this);
        if (file != null) {
            loadDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            this.dismiss();
        }
    }

    /**
     * 更新文件信息
     */
    public void refreshDetails() {
        // Without a bound view there is nowhere to draw rows, so the call does nothing.
        if (contentLayout == null) {
            return;
        }

        // The whole row container is replaced on every refresh, so placeholder rows never remain
        // next to their final values.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(createDetailView(details, contentLayout.getContext()));
    }

    /**
     * Builds one vertical row per map entry in iteration order, each with an 8dp bottom margin.
     * The last row's margin is then reset to 0 after the loop, which needs at least one entry;
     * loadDetails always adds the modified-time and path entries.
     */
    private View createDetailView(HashMap<String, String> detail, Context context) {
        LinearLayout content = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);

        content.setOrientation(LinearLayout.VERTICAL);
        for (String key : detail.keySet()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_detail, content, false);
            ((TextView) itemView.findViewById(R.id.name)).setText(key);
            ((TextView) itemView.findViewById(R.id.value)).setText(detail.get(key));
            ((LinearLayout.LayoutParams) itemView.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(8);

            content.addView(itemView);
        }
        ((LinearLayout.LayoutParams) content.getChildAt(content.getChildCount() - 1).getLayoutParams()).bottomMargin = 0;

        return content;
    }


    /**
     * Runs on the main thread. The title, the icon (with a type-based placeholder while it loads)
     * and the quick values are shown first, and the slow values are filled in later by the thread.
     */
    private void loadDetails() {
        //去加载文件详情,子线程耗时操作
        details = new LinkedHashMap<>();

        //初始化标题信息
        Glide.with(getActivity()).load(file.getPath())
                .placeholder(FileUtils2.getIconRes(file))
                .into(fileIcon);
        String name = file.getName();
        titleText.setText(TextUtils.isEmpty(name) ? getString(R.string.label_common_unknown) : name);

        // A folder gets size and item-count placeholders, an image gets a resolution placeholder,
        // and video or audio gets a play-time placeholder; other files only get type, size, time
        // and path.
        if (file.isDirectory()) {
            details.put(getString(R.string.label_disk_file_details_file_size), getString(R.string.label_disk_file_details_counting));
            details.put(getString(R.string.label_disk_file_details_contain), getString(R.string.label_disk_file_details_counting));
        } else {
            String type = FileUtils2.getMimeType(file);
            type = TextUtils.isEmpty(type) ? getString(R.string.label_common_unknown) : type;
            details.put(getString(R.string.label_disk_file_details_file_type), type);
            details.put(getString(R.string.label_disk_file_details_file_size), FileUtils2.formatSizeShort(file.getSize()));
            if (file.isImage()) {
                details.put(getString(R.string.label_disk_file_details_file_pix), getString(R.string.label_disk_file_details_counting));
            } else if (file.isVideo() || file.isAudio()) {
                details.put(getString(R.string.label_disk_file_details_play_time), getString(R.string.label_disk_file_details_counting));
            }
        }


        details.put(getString(R.string.label_disk_file_details_last_modified_time), FileUtils2.getModifiedTimeText(getContext(), file));
        details.put(getString(R.string.label_disk_file_details_file_path), FileUtils2.getDisplayPath(getContext(), file));

        refreshDetails();

        // Resolved here on the main thread, while the fragment is still attached.
        final Context appContext = getContext().getApplicationContext();
        final String sizeKey = getString(R.string.label_disk_file_details_file_size);
        final String containKey = getString(R.string.label_disk_file_details_contain);
        final String pixKey = getString(R.string.label_disk_file_details_file_pix);
        final String playTimeKey = getString(R.string.label_disk_file_details_play_time);

        // Putting a value under a key that is already in a LinkedHashMap keeps that key's
        // position, so the updated rows stay in the same order as the placeholders.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (file.isDirectory()) {
                    details.put(sizeKey, FileUtils2.getFormattedFolderSize(file));
                    details.put(containKey, FileUtils2.getChildrenCountText(appContext, file));
                } else if (file.isImage()) {
                    details.put(pixKey, FileUtils2.getImageResolutionText(file));
                } else if (file.isVideo() || file.isAudio()) {
                    details.put(playTimeKey, FileUtils2.getMediaDurationText(file));
                }

                // The what value 0x0a is the only message DialogDetailHandler acts on.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0x0a);
                }
            }
        }).start();
    }

    /**
     * Creates the dialog with its file already set, so the file is in place before the view is
     * created.
     */
    public static class DetailDialogBuilder {
        private U9File file;

        public DetailDialogBuilder setFile(U9File file) {
            this.file = file;
            return this;
        }

        public FileDetailDialog build() {
            FileDetailDialog fileDetailDialog = new FileDetailDialog();
            fileDetailDialog.setFile(file);
            return fileDetailDialog;
        }
    }


    /**
     * Dialog内部处理更新统计信息的Handler
     */
    private static class DialogDetailHandler extends Handler {
        /**
         * A weak reference lets the dialog be garbage-collected while a message is still pending.
         */
        private WeakReference<FileDetailDialog> fileRef;

        private DialogDetailHandler(FileDetailDialog o) {
            //弱引用指向当前fragment对象,异步回更新页面信息
            fileRef = new WeakReference<>(o);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the dialog was collected, the message is dropped; otherwise refreshDetails checks
            // for a bound view itself.
            FileDetailDialog dialog = fileRef.get();
            if (dialog == null) {
                return;
            }
            if (msg.what == 0x0a) {
                dialog.refreshDetails();
            }
        }
    }
}

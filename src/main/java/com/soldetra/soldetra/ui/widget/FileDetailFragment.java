/*
 * Shows the same U9File details as FileDetailDialog, but as a full fragment with a back button and
 * rows added straight into a LinearLayout. loadDetails shows the quick values and "counting"
 * placeholders at once. A worker thread then replaces the placeholders in the shared
 * insertion-ordered map and posts message 0x0a to a main-thread Handler. That Handler rebuilds the
 * rows only while the fragment is still added.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.utils.FileUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 文件明细Fragment
 */
public class FileDetailFragment extends BaseFragment {

    private U9File file;
    private LinearLayout detailLayout;
    private HashMap<String, String> details;
    private Handler mHandler;
    private ImageView fileIcon;
    private TextView titleText;

    /**
     * Sets the file before the fragment is attached, so onViewCreated can load details right away.
     */
    public static FileDetailFragment newInstance(U9File aFile) {
        FileDetailFragment fragment = new FileDetailFragment();
        fragment.setFile(aFile);
        return fragment;
    }

    public void setFile(U9File file) {
        this.file = file;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_u9_file_detail_fragment, container, false);

        detailLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        fileIcon = (ImageView) view.findViewById(R.id.iv_dialog_file_detail);
        titleText = (TextView) view.findViewById(R.id.tv_title_name);

        //返回按钮
        View backBtn = view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is forwarded to the host activity, so leaving the screen follows the
                // activity's normal back handling.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built on the main thread, so the worker's message is handled on the UI thread.
        mHandler = new FragmentDetailHandler(this);

        if (file != null) {
            loadDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 更新文件信息
     */
    public void refreshDetails() {
        if (detailLayout == null) {
            return;
        }

        // Removes every view after the first one, which is kept because it is not a detail row;
        // with only that first child, removeViews(1, 0) removes nothing.
        int childCount = detailLayout.getChildCount();
        detailLayout.removeViews(1, childCount - 1);
        addDetailViews(details, getContext());
    }

    /**
     * Adds one row per map entry in insertion order, below the first child that refreshDetails
     * keeps.
     */
    private void addDetailViews(HashMap<String, String> detail, Context context) {
        for (String key : detail.keySet()) {
            // Inflating with no parent ignores the item layout's own layout_* attributes, so
            // addView gives the row the LinearLayout's default params.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_detail_fragment, null, false);
            ((TextView) itemView.findViewById(R.id.name)).setText(key);
            ((TextView) itemView.findViewById(R.id.value)).setText(detail.get(key));

            detailLayout.addView(itemView);
        }
    }


    /**
     * Same flow as the dialog version: quick values and placeholders are shown at once, and the
     * slow values are computed on a new thread that then posts back to the handler.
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

        // The application context stays valid after the fragment detaches, so the worker uses it
        // for getString instead of the fragment.
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each put replaces a placeholder under the same key, so the row order stays as it
                // was first shown.
                if (file.isDirectory()) {
                    details.put(appContext.getString(R.string.label_disk_file_details_file_size), FileUtils2.getFormattedFolderSize(file));
                    details.put(appContext.getString(R.string.label_disk_file_details_contain), FileUtils2.getChildrenCountText(appContext, file));
                } else if (file.isImage()) {
                    details.put(appContext.getString(R.string.label_disk_file_details_file_pix), FileUtils2.getImageResolutionText(file));
                } else if (file.isVideo() || file.isAudio()) {
                    details.put(appContext.getString(R.string.label_disk_file_details_play_time), FileUtils2.getMediaDurationText(file));
                }

                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0x0a);
                }
            }
        }).start();
    }

    /**
     * 创建明细的handler，用于异步回调更新视图
     */
    private static class FragmentDetailHandler extends Handler {
        private WeakReference<FileDetailFragment> fileRef;

        private FragmentDetailHandler(FileDetailFragment o) {
            //弱引用指向当前fragment对象,异步回更新页面信息
            fileRef = new WeakReference<>(o);
        }

        @Override
        public void handleMessage(Message msg) {

            FileDetailFragment fragment = fileRef.get();
            // A message that arrives after the fragment was collected or removed is ignored, so no
            // views are rebuilt for a fragment that is gone.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            if (msg.what == 0x0a) {
                fragment.refreshDetails();
            }
        }
    }
}

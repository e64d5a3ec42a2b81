/*
 * Shows the detail screen of one disk file and runs its open, share and delete actions.
 * newInstance is the only place the FileDetail presenter is set, so the fragment must be built
 * through it; the view binds to that presenter, records the file as recently visited and either
 * previews the file or wires the open-with-other-app button. The dismissed flag is shared by the
 * delete dialog, onActionDone and onDestroyView so that the presenter's dismiss runs only when the
 * screen closes without a delete or a completed action.
 */
package com.soldetra.soldetra.ui.wirelessdisk.recent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.RecentPreviewHistoryFileBinding;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.DiskFileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.FileDetail;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;

public class FileDetailFragment extends BaseFragment implements FileActions.ActionCallback {

    public static FileDetailFragment newInstance(DiskFileItem file, DeviceConnectionController connectDevice,
                                                 FileDetail.DetailListener l) {
        FileDetailFragment fragment = new FileDetailFragment();
        // The listener is handed to the presenter; the fragment keeps no reference to it.
        fragment.presenter = new FileDetail(file, connectDevice);
        fragment.presenter.setListener(l);
        return fragment;
    }

    private FileDetail presenter;

    private RecentPreviewHistoryFileBinding binding;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After a confirmed delete or a finished action, dismissed is true and dismiss is skipped;
        // any other teardown, such as pressing back without acting, calls it.
        if (!dismissed) {
            presenter.dismiss();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = RecentPreviewHistoryFileBinding.inflate(inflater, container, false);
        binding.setModel(presenter);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Clicks on these views reach the onClick override below, with this fragment as the
        // listener.
        binding.groupDelete.setOnClickListener(this);
        U9File file = presenter.getFile();
        // This runs on each view creation, so a recreated view records the visit again.
        DbManager.getInstance().saveRecentFile(file, 1);
        binding.groupShareToFriends.setOnClickListener(this);
        // Preview and the open-with button are exclusive: when canOpen is true the button gets no
        // listener.
        if (presenter.canOpen.get()) {
            showPreview(file);
        } else {
            binding.btnOpenWithOtherApp.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_open_with_other_app: {
                U9File file = presenter.getFile();
                Context context = getContext();
                Intent intent = FileUtils2.createOpenFileIntent(context, (U9AbstractFile) file);
                // Starting only when an activity resolves avoids ActivityNotFoundException;
                // otherwise a toast reports the error.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_open_error);
                }
                break;
            }
            case R.id.group_share_to_friends: {
                presenter.showFileActions(this);
                break;
            }
            case R.id.group_delete: {
                final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                builder.setMessage(R.string.msg_disk_visit_delete_confirm_single);
                builder.setOkButton(R.string.btn_common_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismissed is set before leaving so that onDestroyView, reached through
                        // onBackPressed, skips presenter.dismiss.
                        dismissed = true;
                        presenter.requestDelete();
                        builder.dismiss();
                        getActivity().onBackPressed();
                    }
                });
                builder.setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.create();
                break;
            }
        }
    }

    private void showPreview(final U9File file) {
        String path = file.getPath();
        // Only paths ending in the lowercase ".gif" suffix load through Glide, so "x.GIF" falls to
        // the isImage branch; the SimpleTarget pushes the placeholder, the loaded drawable or the
        // error drawable into imagePreview at each stage.
        if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
            Glide.with(getContext()).load(new File(path)).placeholder(R.drawable.icon_image_loading_big)
                .error(R.drawable.icon_image_loading_fail_big)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        binding.imagePreview.setImage(drawable);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> transition) {
                        binding.imagePreview.setImage(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        binding.imagePreview.setImage(drawable);
                    }
                });
        } else if (file.isImage()) {
            // Other images are shown from the local path only if that file exists; otherwise the
            // failure icon appears. Files that are not images get no preview.
            if (FileUtils.fileExists(path)) {
                binding.imagePreview.setImage(new com.shizhefei.view.largeimage.a.b_2(path));
            } else {
                binding.imagePreview.setImage(R.drawable.icon_image_loading_fail_big);
            }
        }
    }

    @Override
    public void onActionDone() {
        // Marks the screen as handled before refreshing so a later onDestroyView skips
        // presenter.dismiss.
        dismissed = true;
        presenter.refreshList();
    }

    private boolean dismissed;
}

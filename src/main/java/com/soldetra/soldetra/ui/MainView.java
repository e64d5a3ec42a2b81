package com.soldetra.soldetra.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.ChooserActions;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WifiDiskPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathViewModel;

import java.util.List;

/**
 * Screen contract the presenters call into: dialogs, toasts, loading, empty and error states,
 * selection, and presenter wiring.
 */
public interface MainView {

    void showTransferSession(TaggedCountDownLatch latch, TransferStatus status);

    void showFileMenu(DeviceChatViewModel device);

    void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener);

    void showToast(String s);

    void showError(String message);

    void showToastRes(int res);

    void showProgressResId(int resId);

    void setPresenter(DeviceConnectionController presenter);

    void setFileChooserPresenter(FileChooser presenter);

    void setWirelessPresenter(ChoosePathViewModel presenter);

    void setPreviewPresenter(PreviewViewModel presenter);

    void setFileMenuPresenter(ChooserActions presenter);

    void setFileSortPresenter(WifiDiskPresenter presenter);

    void setFileFilterPresenter(DeviceItemViewModel presenter);

    void setFileDialogPresenter(FileActions presenter);

    void showProgressDialog2(String content, DialogInterface.OnCancelListener onCancelListener);

    void showMessage(String message, int typePrivateChat);

    void showList(List<String> ips,String title);

    void hideDialog();

    void dismissDialog();

    void dismissProgress();

    void showLoading();

    void showEmpty();

    void hideEmpty();

    void showNetworkError();

    void hideNetworkError();

    void showRefreshing();

    void hideRefreshing();

    void onLoadStart();

    void onLoadEnd();

    void enableFileOps();

    void disableFileOps();

    void onScrollTop();

    void hideSelectDialog();

    void onClearSelection();

    /**
     * Context of the implementing screen, for presenters that need resources or system services.
     */
    Context getContext();

}

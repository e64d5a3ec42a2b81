/*
 * Declares what a controller needs from the main screen. Most members are paired open and close
 * calls for panels and pages, and each opener receives the presenter or view model for the panel
 * it opens. Messages can be passed as a String or as an int resource id. Some progress variants
 * also take an OnCancelListener, so the caller hears when the dialog is cancelled.
 */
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
 * Screen contract the controller calls into: the panels and pages it opens and closes, dialogs,
 * toasts, and the scans and requests it starts.
 */
public interface MainView {

    void showTransferSession(TaggedCountDownLatch latch, TransferStatus status);

    void openDiskPanel(DeviceChatViewModel device);

    void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener);

    void showToast(String s);

    void openWebLink(String message);

    void showToastRes(int res);

    void showProgressResId(int resId);

    void openMainPanel(DeviceConnectionController presenter);

    void openTransferPanel(FileChooser presenter);

    void openChoosePathPage(ChoosePathViewModel presenter);

    void openPreviewPanel(PreviewViewModel presenter);

    void openQrPanel(ChooserActions presenter);

    void openInfoPanel(WifiDiskPresenter presenter);

    void openSingleDiskPanel(DeviceItemViewModel presenter);

    void openFileActionsPage(FileActions presenter);

    void showCancelableProgress(String content, DialogInterface.OnCancelListener onCancelListener);

    void startQrScan(String ownCode, int requestCode);

    void openPhotoViewer(List<String> ips,String title);

    void hideDialog();

    void dismissDialog();

    void dismissProgress();

    void closeQrPanel();

    void closeInfoPanel();

    void closeBrowsePanel();

    void closeSingleDiskPanel();

    void closeMainPanel();

    void closeDiskPanel();

    void closeTransferPanel();

    void openHelpPanel();

    void closeHelpPanel();

    void closePreviewPanel();

    void closeSearchPage();

    void requestSdCardAccess();

    void closePhotoViewer();

    void checkForUpdate();

    Context getContext();

}

/*
 * Backs the QR connection screen: it exposes an unavailable flag for the layout and fills a
 * QrCodeDialog with a code image built from the current connection. All connection queries and
 * actions go to the DeviceConnectionController given in the constructor. refreshState updates the
 * flag and also regenerates a dialog that is still showing, so both reflect the same connection
 * state.
 */
package com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.graphics.Bitmap;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.widget.QrCodeDialog;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileFragmentBase;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;

public class QrCodeViewModel extends FileFragmentBase {

    /**
     * Read by the layout; set to true whenever refreshState finds no usable connection.
     */
    public ObservableBoolean unavailable = new ObservableBoolean();
    private QrCodeDialog dialog;
    private DeviceConnectionController callback;

    public QrCodeViewModel(DeviceConnectionController callback) {
        this.callback = callback;
    }

    /**
     * Exit and close both start a new scan through the controller.
     */
    public void onExitClick() {
        callback.startScan();
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs before refreshState, which may reach generateQrCode and its use of
        // the inherited mContext.
        super.onAttach(context);
        refreshState();
    }

    public void showQrDialog() {
        // The dialog is kept so refreshState can regenerate its code and dismissDialog can close
        // it.
        dialog = new QrCodeDialog(mContext);
        dialog.show();
        generateQrCode(dialog);
    }

    /**
     * A showing dialog is regenerated first so it tracks the current connection. The code is
     * unavailable without a connection, or when it was lost or failed; otherwise it is available.
     */
    public void refreshState() {
        refreshDialog();
        if (!callback.isConnected()) {
            unavailable.set(true);
        } else {
            if (callback.isConnectionLost()) {
                unavailable.set(true);
            } else {
                unavailable.set(callback.isConnectionFailed());
            }
        }
    }

    public void onRetryClick() {
        callback.retryQrConnect();
    }

    public void onCloseClick() {
        callback.startScan();
    }


    private void refreshDialog() {
        if (dialog != null && dialog.isShowing()) {
            generateQrCode(dialog);
        }
    }

    public void generateQrCode(final QrCodeDialog dialog) {
        if (!callback.isConnected()) {
            // Without a connection the dialog gets a fixed placeholder image decoded at 150 by 150
            // dp.
            dialog.setQrBitmap(
                    BitmapUtils.decodeResource(mContext.getResources(), R.drawable.img_qr_code_unavailable,
                            DisplayUtils.dpToPx(150), DisplayUtils.dpToPx(150)));
            return;
        }
        // The same code the scan hands over: address, PIN, port, id and user.
        String transferCode = callback.buildLocalQrCode();
        Bitmap qr = AvatarLoader.getInstance().getAvatarBitmap(mContext);
        // The avatar bitmap is passed along with the code string; a null result is ignored, so the
        // dialog keeps whatever image it had.
        AvatarLoader.getInstance().processAndDeliver(transferCode, qr, new AvatarLoader.BitmapListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    dialog.setQrBitmap(bitmap);
                }
            }
        });
    }

    public void dismissDialog() {
        // Does nothing when no dialog was opened or it is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.closeDialog();
        }
    }
}

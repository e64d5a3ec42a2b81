/*
 * Second quick-share step: shows a QR code for an info string and offers buttons to finish or to
 * open system settings. The code is drawn whenever both the string and the ImageView exist, so
 * setInfo can be called before or after the view is created.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.BitmapUtils;

public class ShareQrFragment extends Fragment
{
    private String info;

    private View rootView;
    private ImageView qrImage;

    public static ShareQrFragment newInstance()
    {
        Bundle args = new Bundle();
        ShareQrFragment fragment = new ShareQrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the view already exists, the QR code is redrawn at once; otherwise initViews draws it
     * later from the stored string.
     */
    public void setInfo(@NonNull String info)
    {
        this.info = info;
        if (qrImage != null) {
            Bitmap qr = BitmapUtils.createQrCode(null, info, 1000);
            qrImage.setImageBitmap(qr);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_share_apk_info_step_2, container, false);
        initViews();
        return rootView;
    }

    private void initViews()
    {
        qrImage = (ImageView) rootView.findViewById(R.id.iv_qr_code);
        // A null or empty string leaves the image blank.
        if (!TextUtils.isEmpty(info)) {
            Bitmap qr = BitmapUtils.createQrCode(null, info, 1000);
            qrImage.setImageBitmap(qr);
        }

        // The host must be QuickShareApkActivity; in any other activity this cast throws.
        rootView.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuickShareApkActivity)getActivity()).exit();
            }
        });

        rootView.findViewById(R.id.tv_open_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the top-level system settings screen rather than a specific page.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }
}

/*
 * First quick-share step: shows a network name and password with localized prefixes, plus a Next
 * button that calls showSharePage on the host QuickShareApkActivity. The values are read only in
 * initViews, so setInfo must run before the view is created.
 */
package com.soldetra.soldetra.ui.more;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.R;

public class ShareSsidFragment extends Fragment
{
    private String ssid;
    private String password;

    private View rootView;
    private TextView ssidText;
    private TextView passwordText;

    public static ShareSsidFragment newInstance()
    {
        Bundle args = new Bundle();
        ShareSsidFragment fragment = new ShareSsidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the values; text already on screen does not change.
     */
    public void setInfo(@NonNull String ssid, @Nullable String password)
    {
        this.ssid = ssid;
        this.password = password;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_share_apk_info_step_1, container, false);
        initViews();
        return rootView;
    }

    private void initViews()
    {
        ssidText = (TextView) rootView.findViewById(R.id.tv_share_net_ssid);
        passwordText = (TextView) rootView.findViewById(R.id.tv_share_net_password);
        // A null password is replaced by a localized no-password label, and the field keeps that
        // replacement.
        if (password == null)
            password = getString(R.string.label_invite_no_password);

        // Joins the prefix and the value. For example, a prefix "Wi-Fi: " and ssid "Home" give
        // "Wi-Fi: Home".
        String ssidLabel = TextUtils.concat(getString(R.string.label_invite_ssid_prefix), ssid).toString();
        String passwordLabel = TextUtils.concat(getString(R.string.label_invite_password_prefix), password).toString();
        ssidText.setText(ssidLabel);
        passwordText.setText(passwordLabel);
        // The host must be QuickShareApkActivity, or the cast in the click handler throws.
        rootView.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuickShareApkActivity)getActivity()).showSharePage();
            }
        });
    }
}

/*
 * Shows the bundled agreement page from the app's assets inside a dialog that closes itself when
 * the back button in its layout is tapped. onCreate sets the dialog style before any view exists,
 * onCreateView inflates the layout, and initViews then wires the WebView and the button on that
 * inflated root.
 */
package com.soldetra.soldetra.ui.webpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldetra.soldetra.R;

/**
 * 用户协议（User Agreement）
 */
public class AgreementDialogFragment extends DialogFragment {

    private View rootView;

    public static AgreementDialogFragment newInstance() {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate. It gives the dialog the app theme instead of the default dialog look.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.fragment_agreement, container, false);
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(),
                    "inflate error");
            e.printStackTrace();
        }

        initViews();

        return rootView;
    }

    private void initViews() {
        WebView webView = (WebView) rootView.findViewById(R.id.wv_agreement);
        webView.loadUrl("file:///android_asset/agreement.html");

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Shows a migration's transfer status in three text views and keeps them current while the page is
 * resumed. newInstance stores the host and status in fields; onCreateView binds the views, wires
 * back to pop the page stack and draws the first status. onResume registers with the session
 * manager and onPause unregisters, so updates arrive only while the page is in front. onStatus
 * redraws and onCancelled closes the page, both on the UI thread.
 */
package com.soldetra.soldetra.ui.wirelessdisk.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.utils.FileUtils2;

/**
 * Details of the photo migration shown in the share & migrate page's status bar: the sending
 * device, the progress and the migrated, skipped and failed counts. It follows the running
 * session until it is closed.
 */
public class MigrateDetailFragment extends BaseFragment implements TransferSessionManager.SessionListener {
    private WirelessDiskViewModel host;
    private TransferStatus status;
    private TextView deviceText;
    private TextView progressText;
    private TextView resultText;

    public static MigrateDetailFragment newInstance(WirelessDiskViewModel host, TransferStatus status) {
        MigrateDetailFragment fragment = new MigrateDetailFragment();
        fragment.host = host;
        fragment.status = status;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_migrate_detail, container, false);
        deviceText = (TextView) view.findViewById(R.id.migrate_detail_device);
        progressText = (TextView) view.findViewById(R.id.migrate_detail_progress);
        resultText = (TextView) view.findViewById(R.id.migrate_detail_result);
        ((AppBarLayout) view.findViewById(R.id.migrate_detail_app_bar)).setOnClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooserSingleton.getInstance().goBack();
            }
        });
        // Must follow the findViewById calls, because showStatus does nothing while deviceText is
        // still null.
        showStatus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume adds this listener and each pause removes it, so the two calls must stay
        // paired.
        TransferSessionManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TransferSessionManager.getInstance().removeListener(this);
    }

    private void showStatus() {
        // Covers an update that arrives before the views exist, or a page created with a null
        // status; the text is then left as it is.
        if (deviceText == null || status == null) {
            return;
        }
        deviceText.setText(getString(R.string.label_migrate_detail_device, status.deviceName == null ? "" : status.deviceName));
        // With currentCount 3, totalCount 10 and the total size, the string is filled with 3, 10
        // and the size formatted by FileUtils2.
        progressText.setText(getString(R.string.label_migrate_detail_progress, status.currentCount, status.totalCount,
                FileUtils2.formatSize(status.totalSize)));
        resultText.setText(getString(R.string.label_migrate_detail_result, status.migratedCount, status.skippedCount,
                status.failedCount));
    }

    @Override
    public void onStatus(TransferStatus status) {
        // Stored even when no activity is attached, so the next showStatus draws the latest
        // status.
        this.status = status;
        // runOnUiThread is used because the listener may be called off the UI thread, and views
        // may only be touched on it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatus();
                }
            });
        }
    }

    @Override
    public void onCancelled() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChooserSingleton.getInstance().goBack();
                }
            });
        }
    }
}

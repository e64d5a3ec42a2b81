/*
 * Receives files shared to the app through a view, single-send or multi-send intent and turns each
 * URI into a readable local file path. Only existing regular files outside the app's data
 * directory are accepted. For a multi-send, one bad URI rejects the whole batch. Accepted paths
 * are passed to ShareReceiverActivity. This activity then finishes when that screen returns, and
 * passes on an OK result. Anything unresolved shows an error toast and closes at once.
 */
package com.soldetra.soldetra.ui.wirelessdisk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareReceiverIntentActivity extends AppCompatActivity {

    private static final int REQUEST_SHARE_RECEIVER = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    /**
     * Any result from the receiver screen finishes this activity, but only RESULT_OK is passed
     * back to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SHARE_RECEIVER: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                finish();
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            showUnsupportedError();
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        boolean pathsOk = false;

        String action = intent.getAction();
        // A null action is mapped to an empty string, because switching on a null String throws;
        // it then falls to default and shows the error.
        switch (action != null ? action : "") {
            case Intent.ACTION_VIEW: {
                Uri uri = intent.getData();
                String path = getFilePathFromUri(uri);
                if (path != null) {
                    paths.add(path);
                    pathsOk = true;
                }
            }
            break;
            case Intent.ACTION_SEND: {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String path = getFilePathFromUri(uri);
                if (path != null) {
                    paths.add(path);
                    pathsOk = true;
                }
            }
            break;
            // All-or-nothing: an empty list or any URI that fails to resolve sets pathsOk back to
            // false, and nothing is sent.
            case Intent.ACTION_SEND_MULTIPLE: {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null && uris.size() > 0) {
                    pathsOk = true;
                    for (Uri uri : uris) {
                        String path = getFilePathFromUri(uri);
                        if (path == null) {
                            pathsOk = false;
                            break;
                        }
                        paths.add(path);
                    }
                }
            }
            break;
            default:
                break;
        }

        if (pathsOk) {
            startReceiver(paths);
        } else {
            showUnsupportedError();
        }
    }

    @Nullable
    private String getFilePathFromUri(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            // First the URI's path is tried as a plain filesystem path. Only if nothing exists
            // there is it resolved through FileUtils.getPathFromUri. Either way, only an existing regular file
            // outside the app's data directory is accepted, and directories yield null.
            File folder = new File(path);
            if (!folder.exists()) {
                path = FileUtils.getPathFromUri(this, uri);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.isFile() && !isInAppDataDir(file)) {
                        return path;
                    }
                }
            } else {
                if (folder.isFile() && !isInAppDataDir(folder)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve "..", and links resolve too where the platform supports it.
     * Appending the separator keeps a sibling directory whose name merely starts with the data
     * directory's name from matching.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String filePath = file.getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If resolution fails, the file is treated as inside the data directory, so it is
            // rejected.
            return true;
        }
    }

    private void startReceiver(ArrayList<String> paths) {
        Intent intent = new Intent(this, ShareReceiverActivity.class);
        // The receiver reads the list of local file paths from the "url" extra.
        intent.putStringArrayListExtra("url", paths);
        startActivityForResult(intent, REQUEST_SHARE_RECEIVER);
    }

    private void showUnsupportedError() {
        ToastHelper.getInstance().showMessage(R.string.msg_disk_share_receiver_error_unsupportable);
        finish();
    }
}

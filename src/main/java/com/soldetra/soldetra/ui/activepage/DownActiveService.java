package com.soldetra.soldetra.ui.activepage;

import android.app.IntentService;
import android.content.Intent;

import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ResponseCallback;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class DownActiveService extends IntentService {


    /**
     * Each intent runs on the IntentService's own worker thread, one at a time.
     */
    public DownActiveService() {
        super("DownActiveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Other actions are ignored. PARAM1 must hold a non-null URL array or the loop throws.
            if ("com.soldetra.soldetra.ui.activepage.action.downActivepage".equals(action)) {
                String[] nameArray = intent.getStringArrayExtra("com.soldetra.soldetra.ui.activepage.extra.PARAM1");
                loadDefaultImages(nameArray);
            }
        }
    }

    /**
     * Each URL is both the download source and, once encoded, the cache file name.
     */
    private void loadDefaultImages(String[] nameArray) {
        for (String url : nameArray) {
            String key = ActivePagePaths.PathHelper.encodePath(url);
            downloadFile(url, key);
        }
    }

    private void downloadFile(String url, final String key) {
        final String cachePath = ActivePagePaths.PathHelper.getLocalPath(key);
        // An existing cache file is never downloaded again, whatever its contents.
        if (new File(cachePath).exists()) return;

        ApiClient.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // Only HTTP 200 is written to disk. Other responses and IO errors are printed, and
                // nothing is written for them.
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    FileOutputStream outputStream = null;
                    try {
                        File file = new File(cachePath);
                        // The cache subdirectory is created before the file, because
                        // FileOutputStream needs an existing parent.
                        FileUtils.createDirectory(file.getParent());

                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        outputStream = new FileOutputStream(file);
                        StreamUtils.copy(inputStream, outputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed even when the copy throws.
                        StreamUtils.closeInput(inputStream);
                        StreamUtils.closeOutput(outputStream);
                    }
                }
            }
        });
    }
}

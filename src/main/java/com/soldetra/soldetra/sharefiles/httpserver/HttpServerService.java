/*
 * Runs a small HTTP/1.0 server inside an Android service for file sharing. onCreate starts a
 * background HandlerThread, restores the last port and makes a PIN. Each onStartCommand posts
 * message 10, which ServerHandler turns into startServer on that thread. startServer binds a
 * ServerSocket, retrying random ports until one binds, and AcceptThread hands each connection to a
 * ClientRequestHandler on a ten-thread pool. RequestRouter receives this instance in onCreate and
 * calls its getters and notify methods. Those methods forward to the weakly held ServerCallback
 * and FileSource that a bound client sets through LocalBinder.
 */
package com.soldetra.soldetra.sharefiles.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.ShareFile;
import com.soldetra.soldetra.sharefiles.model.ShareItem;
import com.soldetra.soldetra.sharefiles.model.TransferTask;
import com.soldetra.soldetra.sharefiles.service.FileShareTasks;
import com.soldetra.soldetra.sharefiles.handler.RequestRouter;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpServerService extends Service {

    // Ports excluded when picking a random server port.
    private static final List<Integer> reservedPorts = new ArrayList<>();

    static {
        reservedPorts.add(2049);
        reservedPorts.add(3659);
        reservedPorts.add(4045);
        reservedPorts.add(6000);
        reservedPorts.add(6665);
        reservedPorts.add(6666);
        reservedPorts.add(6667);
        reservedPorts.add(6668);
        reservedPorts.add(6669);
    }

    /**
     * At most ten connections are handled at once; further submitted handlers wait in the pool's
     * queue.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(10);
    private ServerHandler handler;
    private AcceptThread acceptThread;
    /**
     * Set true by startServer and false by stopServer; it is read only to decide whether an
     * earlier AcceptThread must be cancelled.
     */
    private boolean running;
    private int port;
    private String pinCode;
    /**
     * Weak references let the callback and file source be collected while the service lives, so
     * every use checks both the reference and get() for null.
     */
    private WeakReference<ServerCallback> callbackRef;
    private WeakReference<FileSource> fileSourceRef;
    /**
     * A synchronized list: single adds lock internally, and findSharedItem locks it by hand while
     * iterating.
     */
    private List<TransferTask> sharedItems;
    private DeviceInfo deviceInfo;
    /**
     * transferActive and transferPaused are only stored and returned here, through their setters
     * and getters.
     */
    private boolean transferActive;
    private boolean transferPaused;

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("HttpServerService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();
        handler = new ServerHandler(looper);
        running = false;
        transferActive = false;
        transferPaused = false;
        // The saved port is reused when possible. pickRandomPort also saves each new choice, so a
        // replacement port persists for later starts.
        port = PreferenceStore.getInstance().getLastServerPort(this);
        // generatePinCode notifies onPinCodeChanged only if a callback is already set.
        pinCode = generatePinCode();
        // Repeats because pickRandomPort can itself draw 8080.
        while (port == 8080) {
            port = pickRandomPort();
        }
        sharedItems = Collections.synchronizedList(new ArrayList());
        deviceInfo = DeviceInfo.fromContext(this);
        RequestRouter.setServer(this);
        // stopServer recycles FileShareTasks.handler; a restarted server needs it back for the web routes.
        if (FileShareTasks.handler == null) {
            FileShareTasks.handler = new FileShareTasks.UiHandler();
        }
    }

    /**
     * START_NOT_STICKY tells Android not to recreate the service after it is killed. A repeated
     * start posts another message 10, and startServer then cancels the previous accept thread.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = handler.obtainMessage();
        message.what = 10;
        message.sendToTarget();
        return Service.START_NOT_STICKY;
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * The accept loop is stopped first so nothing new is submitted. shutdown lets already queued
     * handlers finish, then the handler thread's looper is ended.
     */
    public void onDestroy() {
        stopServer();
        threadPool.shutdown();
        handler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Runs on the handler thread. Cancelling a live AcceptThread closes its socket, so its port is
     * free before rebinding. The loop has no retry limit: each bind failure makes
     * createServerSocket return null, and a new random port is tried.
     */
    private void startServer() {
        if (running && acceptThread != null && !acceptThread.isCanceled()) {
            acceptThread.cancel();
        }
        running = true;
        ServerSocket serverSocket = null;
        while (true) {
            serverSocket = createServerSocket();
            if (serverSocket != null) {
                break;
            }
            port = pickRandomPort();
        }
        acceptThread = new AcceptThread(serverSocket);
        acceptThread.start();
    }

    /**
     * cancel closes the server socket so a blocked accept returns. FileShareTasks.recycle clears
     * the handler that onCreate restores on the next creation.
     */
    private void stopServer() {
        running = false;
        if (acceptThread != null) {
            acceptThread.cancel();
        }
        RequestRouter.recycle();
        FileShareTasks.recycle();
    }

    /**
     * Any bind failure, such as a port already in use, is printed and yields null, which
     * startServer treats as "try another port".
     */
    private ServerSocket createServerSocket() {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverSocket;
    }

    /**
     * Rebuilds DeviceInfo from the context on every call and refreshes the cached field, so
     * callers see current values.
     */
    public DeviceInfo getDeviceInfo() {
        deviceInfo = DeviceInfo.fromContext(this);
        return deviceInfo;
    }

    public String getUserName() {
        UserManager userManager = UserManager.getInstanceWithContext(MyApplication.getAppContext());
        return userManager.getNick();
    }

    public String getPinCode() {
        return pinCode;
    }

    public int getPort() {
        return port;
    }

    public void setFileSource(FileSource fileSource) {
        fileSourceRef = new WeakReference<>(fileSource);
    }

    public void setCallback(ServerCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void setTransferActive(boolean transferActive) {
        this.transferActive = transferActive;
    }

    public boolean isTransferActive() {
        return transferActive;
    }

    public void setTransferPaused(boolean transferPaused) {
        this.transferPaused = transferPaused;
    }

    public boolean isTransferPaused() {
        return transferPaused;
    }

    /**
     * TextUtils.equals is null-safe, so a null candidate only matches a null PIN; onCreate sets
     * the PIN to a non-null string.
     */
    public boolean checkPinCode(String pinCode) {
        return TextUtils.equals(pinCode, this.pinCode);
    }

    /**
     * A user id of 0 never counts as the own user, even if the current user's id is 0.
     */
    public boolean isOwnUser(long userId) {
        return UserManager.getInstanceWithContext(MyApplication.getAppContext()).getId() == userId && userId != 0L;
    }

    public void addSharedItem(TransferTask task) {
        sharedItems.add(task);
    }

    /**
     * Returns the first task whose matches(id, name) is true, or null. The list's own lock is held
     * for the whole iteration, as Collections.synchronizedList requires.
     */
    public TransferTask findSharedItem(String id, String name) {
        synchronized (sharedItems) {
            Iterator iterator = sharedItems.iterator();
            TransferTask task;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                task = (TransferTask)iterator.next();
            } while (!task.matches(id, name));
            return task;
        }
    }

    /**
     * Looks up the stored transfer record and accepts it only if its fileId equals the requested
     * one. For media type 100 the thumbnail field is used as a directory: thumbnail "/x/dir" with
     * item "a.jpg" gives "/x/dir/a.jpg". Otherwise the thumbnail itself is the file path. The
     * result is null for an empty fileId, a missing or mismatched record, or empty fields.
     */
    public File resolveFile(String fileId, String userId, long phaseId, String item) {
        File file = null;
        if (!TextUtils.isEmpty(fileId)) {
            DbManager dbManager = DbManager.getInstance();
            com.soldetra.soldetra.ui.entity.transfer.TransferTask task = dbManager.queryMessage(fileId, userId, phaseId);
            if (task != null && fileId.equals(task.getFileId())) {
                if (task.getMediaType() == 100) {
                    if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(task.getThumbnail())) {
                        file = new File(task.getThumbnail() + "/" + item);
                    }
                } else if (!TextUtils.isEmpty(task.getThumbnail())) {
                    file = new File(task.getThumbnail());
                }
            }
        }
        return file;
    }

    /**
     * Access is denied (false) when no callback has been set or it has been collected.
     */
    public boolean verifyAccess(String deviceId, long userId) {
        return callbackRef != null && callbackRef.get() != null && callbackRef.get().verifyAccess(deviceId, userId);
    }

    public void notifyTransfer(TaggedCountDownLatch latch, TransferStatus status) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyTransfer(latch, status);
        }
    }

    /**
     * Returns a new list each call, empty when no file source is available, so callers can modify
     * it freely.
     */
    public List<U9AbstractFile> listFiles(int kind, String path) {
        List files = new ArrayList();
        FileSource fileSource = fileSourceRef != null ? fileSourceRef.get() : null;
        if (fileSource != null) {
            files.addAll(fileSource.listFiles3(kind, path));
        }
        return files;
    }

    public List<U9AbstractFile> listChildFiles(int kind, String path) {
        List files = new ArrayList();
        FileSource fileSource = fileSourceRef != null ? fileSourceRef.get() : null;
        if (fileSource != null) {
            files.addAll(fileSource.listChildFiles(kind, path));
        }
        return files;
    }

    public File openFile(int kind, String path) {
        FileSource fileSource = fileSourceRef != null ? fileSourceRef.get() : null;
        return fileSource != null ? fileSource.getFile(kind, path) : null;
    }

    public String getFileLabel(int kind, String path) {
        FileSource fileSource = fileSourceRef != null ? fileSourceRef.get() : null;
        return fileSource != null ? fileSource.getFileLabel(kind, path) : null;
    }

    /**
     * The return value is "/" in every case; whatever fileSource.navigateTo returns is discarded.
     */
    public String navigateTo(int kind) {
        FileSource fileSource = fileSourceRef != null ? fileSourceRef.get() : null;
        if (fileSource != null) {
            fileSource.navigateTo(kind);
        }
        return "/";
    }

    /**
     * The usage event is logged only when notify is true and a callback is present.
     */
    public void notifyWebpageOpened(boolean notify) {
        if (notify && callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onWebpageOpened();
            UarLogger.logEvent(MyApplication.getAppContext(), "UseWebpage");
        }
    }

    public void notifyDeviceConnected(DeviceInfo device) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyDeviceConnected(device);
        }
    }

    public void notifyDeviceDisconnected(DeviceInfo device) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyDeviceDisconnected(device);
        }
    }

    public void notifyDeviceUpdated(DeviceInfo device) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyDeviceUpdated(device);
        }
    }

    public void notifyDeviceAccess(String deviceId, long userId) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyDeviceAccess(deviceId, userId);
        }
    }

    /**
     * Downloads and uploads both reach notifyFileEvent, since FileEntry and ShareFile are passed
     * as ShareItem.
     */
    public void notifyDownload(FileEntry entry) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyFileEvent(entry);
        }
    }

    public void notifyUpload(ShareFile file) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyFileEvent(file);
        }
    }

    public void notifySharedFile(String messageId, String deviceId, long userId) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifySharedFile(messageId, deviceId, userId);
        }
    }

    public void notifyMessage(String fileId, int userId, String deviceId) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().notifyMessage(fileId, userId, deviceId);
        }
    }

    public void onTransferStarted() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onTransferStarted();
        }
    }

    public void onTransferStopped() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onTransferStopped();
        }
    }

    /**
     * Draws four random digits until the parsed number is above 1023 and not in reservedPorts.
     * Example: "0815" gives 815 and is redrawn, while "5000" is accepted. The chosen port is saved
     * as the last server port.
     */
    private int pickRandomPort() {
        int p;
        for (p = Integer.parseInt(DeviceUtils.randomDigits(4)); p <= 1023 || reservedPorts.contains(p); p = Integer.parseInt(DeviceUtils.randomDigits(4))) {
            ;
        }
        PreferenceStore.getInstance().setLastServerPort(this, p);
        return p;
    }

    /**
     * The code comes from DeviceUtils.randomInt(1000, 9999). The callback hears about it only if
     * one is set at that moment.
     */
    private String generatePinCode() {
        String code = "" + DeviceUtils.randomInt(1000, 9999);
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onPinCodeChanged(code);
        }
        return code;
    }

    /**
     * Supplies the browsable files; every service method that uses it returns null, an empty list
     * or "/" when it is absent.
     */
    public interface FileSource {
        File getFile(int kind, String path);

        List<U9AbstractFile> listFiles3(int kind, String path);

        String getFileLabel(int kind, String path);

        List<U9AbstractFile> listChildFiles(int kind, String path);

        String navigateTo(int kind);
    }

    /**
     * Receives server events from the notify methods; any of them is silently dropped while no
     * callback is set.
     */
    public interface ServerCallback {
        boolean verifyAccess(String deviceId, long userId);

        void notifyTransfer(TaggedCountDownLatch latch, TransferStatus status);

        void notifyDeviceAccess(String deviceId, long userId);

        void notifyFileEvent(ShareItem item);

        void notifySharedFile(String messageId, String deviceId, long userId);

        void notifyMessage(String fileId, int userId, String deviceId);

        void notifyDeviceConnected(DeviceInfo device);

        void notifyDeviceDisconnected(DeviceInfo device);

        void notifyDeviceUpdated(DeviceInfo device);

        void onTransferStarted();

        void onTransferStopped();

        void onPinCodeChanged(String pinCode);

        void onWebpageOpened();
    }

    /**
     * Accepts connections until cancelled. An IOException, including the one raised when cancel
     * closes the socket during accept, ends the loop, and the socket is then closed and cleared.
     */
    private class AcceptThread extends Thread {

        private ServerSocket serverSocket;
        private boolean mCanceled;

        private AcceptThread(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            this.mCanceled = false;
        }

        public void run() {
            while (!mCanceled) {
                try {
                    Socket socket = serverSocket.accept();
                    String clientHost = socket.getInetAddress().getHostAddress();
                    ClientRequestHandler handler = new ClientRequestHandler(socket, clientHost);
                    // A connection accepted while cancel was running is closed here instead of
                    // being handed to the pool.
                    if (mCanceled) {
                        socket.close();
                        break;
                    }
                    threadPool.submit(handler);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    serverSocket = null;
                }
            }
        }

        public void cancel() {
            this.mCanceled = true;
            // Closing the socket ends a blocked accept() and frees the port.
            ServerSocket socket = serverSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        boolean isCanceled() {
            return this.mCanceled;
        }
    }

    /**
     * Bound clients get the running instance from here to call setCallback and setFileSource.
     */
    public class LocalBinder extends Binder {

        public HttpServerService getService() {
            return HttpServerService.this;
        }
    }

    /**
     * Runs on the background HandlerThread, so startServer's bind-and-retry loop stays off the
     * main thread; only message code 10 is handled.
     */
    private final class ServerHandler extends Handler {

        private ServerHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                startServer();
            }
        }
    }
}

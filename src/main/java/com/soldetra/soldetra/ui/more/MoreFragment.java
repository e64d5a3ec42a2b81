/*
 * Shows the "more" page: binds a MorePageViewModel to the inflated layout and fills its observable
 * fields with the user's nickname, online status and storage usage. It also sets up two optional
 * ad areas and an update check. On each onResume, computeStorageStats measures the volume into the
 * static fields, and refreshStorage turns those into megabyte counts and formatted labels for the
 * view model. The view model must be supplied through newInstance before onAttach, because
 * onAttach, onCreateView and the refresh methods all read it. A one-time tip is shown from
 * onLoadData, but only after setUserVisibleHint has marked the page visible.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.MeFragmentBinding;
import com.soldetra.soldetra.core.AppConfig;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.ui.ActivityFragment;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.more.settings.MorePageViewModel;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.PermissionUtils;

import java.io.File;

/**
 * More Page
 */
public class MoreFragment extends ActivityFragment
{
    private MeFragmentBinding binding;
    private MorePageViewModel viewModel;
    /**
     * Created once by createBanner and reused by loadBanner, so it can outlive a single view and
     * be moved between containers.
     */
    private BannerView bannerView;

    /**
     * Keeps reportVisibleOnce from showing the tip again, and is set from the stored preference
     * each time the view is created.
     */
    private boolean reported;
    /**
     * Mirrors the last setUserVisibleHint value; while it is false, reportVisibleOnce does
     * nothing.
     */
    private boolean userVisible;

    /**
     * These are byte counts written by computeStorageStats and shared statically. They keep their
     * previous values (zero at first) when external storage is not mounted.
     */
    public static long freeSpace;
    public static long totalSpace;
    public static long diskFileSize;
    public static long otherUsedSpace;

    /**
     * The view model goes straight into a field rather than the arguments bundle, and that field
     * is what onAttach and onCreateView read.
     */
    public static MoreFragment newInstance(MorePageViewModel viewModel)
    {
        MoreFragment me = new MoreFragment();
        me.viewModel = viewModel;
        return me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false so the fragment manager, not this method, adds the view to the
        // container.
        binding = MeFragmentBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        rootView = binding.getRoot();

        initViews();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        reported = PreferenceStore.getInstance().isFirstShowHelpTip();
    }

    private void initViews()
    {
        // In beta mode the inline ad view loads a fresh request; otherwise it is set to GONE so it
        // takes no layout space.
        if (com.soldetra.soldetra.core.AppConfig.getInstance().isBetaMode()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            binding.adView.loadAd(adRequest);
        }
        else {
            binding.adView.setVisibility(View.GONE);
        }

        // The separate banner container is filled only in legacy mode and collapsed otherwise.
        if (AppConfig.getInstance().isLegacyMode()) {
            loadBanner();
        } else {
            binding.adContainer.setVisibility(View.GONE);
        }


        // Runs on every initViews call, that is, every time the view is created.
        loadPromoAd();
    }

    /**
     * Builds the banner from the app and placement ids in AppConfig, with a 30-second refresh and
     * a close button, and adds it to adContainer. The listener only logs each ad event.
     */
    private void createBanner()
    {
        FrameLayout container = binding.adContainer;

        String appId = AppConfig.getInstance().getAppId();
        String pid = AppConfig.getInstance().getSecretId();
        bannerView = new BannerView(getActivity(), ADSize.BANNER, appId, pid);
        bannerView.setRefresh(30);
        bannerView.setShowClose(true);
        bannerView.setADListener(new BannerADListener()
        {
            @Override
            public void onNoAD(AdError error)
            {
                Log.e("-----banner---->>>", "onNoAD: " + error.getErrorCode() + "---- msg:" + error.getErrorMsg());
            }

            @Override
            public void onADReceiv()
            {
                Log.e("-----banner---->>>", "onADReceiv: ");
            }

            @Override
            public void onADExposure()
            {
                Log.e("-----banner---->>>", "onADExposure: ");
            }

            @Override
            public void onADClosed()
            {
                Log.e("-----banner---->>>", "onADClosed: ");
            }

            @Override
            public void onADClicked()
            {
                Log.e("-----banner---->>>", "onADClicked: ");
            }

            @Override
            public void onADLeftApplication()
            {
                Log.e("-----banner---->>>", "onADLeftApplication: ");
            }

            @Override
            public void onADOpenOverlay()
            {
                Log.e("-----banner---->>>", "onADOpenOverlay: ");
            }

            @Override
            public void onADCloseOverlay()
            {
                Log.e("-----banner---->>>", "onADCloseOverlay: ");
            }
        });
        container.addView(bannerView);
    }

    /**
     * The banner is created once; later calls move it into the current container when needed and
     * reload it, so the container never gets a second view.
     */
    private void loadBanner()
    {
        if (bannerView == null) {
            createBanner();
        } else if (bannerView.getParent() != binding.adContainer) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            binding.adContainer.addView(bannerView);
        }
        // The ad is reloaded on every call, both after first creation and after a move.
        bannerView.loadAD();
    }

    /**
     * Shows the new-version tip anchored to the subtitle text and records that in PreferenceStore.
     * Both conditions must hold, so a call while hidden is a no-op and a later call can still show
     * it.
     */
    private void reportVisibleOnce()
    {
        if (userVisible && !reported) {
            PopupHelper.showNewVersionTips(binding.subtitleText);
            PreferenceStore.getInstance().setFirstShowHelpShown();
            reported = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Storage and disk info are recomputed on every resume so the page reflects files changed
        // elsewhere.
        refreshStorage();
        refreshDiskInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint is passed straight to super below, so userVisible ends up equal to
        // isVisibleToUser.
        if (getUserVisibleHint())
        {
            userVisible = true;
        } else
        {
            userVisible = false;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // viewModel must already have been set by newInstance; otherwise these calls throw a
        // NullPointerException.
        viewModel.onAttach(context);
        viewModel.setActivity(mainActivity);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaching in onDestroy rather than onDestroyView keeps the view model attached across
        // view recreation.
        viewModel.onDetach();
    }

    @Override
    public boolean getUserVisibleHint()
    {
        return super.getUserVisibleHint();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // For request code 100 the result code is ignored. The write-settings permission is
            // checked directly, and quick share launches only if it is granted; otherwise a toast
            // is shown.
            case 100:
                if (PermissionUtils.canWriteSettings(getActivity())) {
                    QuickShareApkActivity.launch(getContext());
                } else {
                    ToastHelper.getInstance().showMessage(R.string.msg_permission_error_no_permission_to_quick_share);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void markLoaded()
    {
        // Only flips the observable flag; bindings observing showBadge update themselves.
        viewModel.showBadge.set(true);
    }

    public void refreshRecentDisk()
    {
        // binding is null until onCreateView, so a call before the view exists is ignored.
        if (binding != null) {
            AvatarLoader.getInstance().refreshAvatar(binding.iconLeft);
        }
    }

    public void refreshDiskInfo()
    {
        refreshDiskName();
        refreshRecentDisk();
    }

    private void refreshDiskName()
    {
        UserManager mgr = UserManager.getInstanceWithContext(getContext());
        // The title puts the user's nick into a localized label, and the login flag comes from the
        // same UserManager.
        String name = MyApplication.getAppContext().getString(R.string.label_disk_name_and_suffix, mgr.getNick());
        viewModel.titleText.set(name);
        viewModel.loginStatus.set(mgr.isOnline());
    }

    public void refreshStorage()
    {
        computeStorageStats();

        // Bytes become whole megabytes by integer division. For example, 64 GiB (68,719,476,736
        // bytes) gives 65536.
        int totalSize = Long.valueOf(totalSpace / (1024 * 1024)).intValue();
        viewModel.unreadCount.set(totalSize);

        int totalFree = Long.valueOf(otherUsedSpace / (1024 * 1024)).intValue();
        int totalUsed = Long.valueOf(diskFileSize / (1024 * 1024)).intValue();
        // When the app's files are under 1% of the total, totalUsed is raised to 1% of totalSize.
        // For example, 65536 / 200 = 327 > 100, so totalUsed becomes 655. A zero stays zero.
        if ((totalUsed > 0) && (totalSize / totalUsed) > 100) {
            totalUsed = (int) (totalSize / 100F);
        }
        // The label shows used space (app files plus other used) against the volume total, both
        // formatted by FileUtils2.
        viewModel.subtitleText.set(getString(R.string.label_my_disk_used_space_v3, FileUtils2.formatSize(diskFileSize + otherUsedSpace),
                FileUtils2.formatSize(totalSpace)));

        // versionCode receives the sum of the other-used and app-file megabyte counts.
        viewModel.versionCode.set(totalFree + totalUsed);
    }

    private void computeStorageStats()
    {
        // Starts from the shared FileStore.currentDir and trims one trailing separator, so
        // "/sdcard/disk/" becomes "/sdcard/disk".
        String path = FileStore.currentDir;
        if (path.endsWith(File.separator))
        {
            path = path.substring(0, path.length() - 1);
        }

        // Measures only when external storage is mounted; otherwise the static fields keep their
        // previous values.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {

            File pathFile = new File(path);
            StatFs statFs = new StatFs(pathFile.getPath());

            // The long-returning StatFs getters exist from API 18; older releases fall back to the
            // int versions.
            long blockSize = Build.VERSION.SDK_INT >= 18 ? statFs.getBlockSizeLong() : statFs.getBlockSize();
            long totalBlocks = Build.VERSION.SDK_INT >= 18 ? statFs.getBlockCountLong() : statFs.getBlockCount();
            long availableBlocks = Build.VERSION.SDK_INT >= 18 ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();

            // Each figure is blocks times block size. For example, 1,000,000 available blocks of
            // 4096 bytes give 4,096,000,000 bytes free.
            freeSpace = availableBlocks * blockSize;
            totalSpace = totalBlocks * blockSize;

            diskFileSize = FileUtils2.getDirectorySize(pathFile);
            // Used blocks (total minus available) times block size, minus the app directory's
            // recursive size, so diskFileSize plus otherUsedSpace equals the volume's used bytes.
            otherUsedSpace = (totalBlocks - availableBlocks) * blockSize - diskFileSize;
        }
    }

    @Override
    public void onLoadData()
    {
        // Loading data here only triggers the one-time tip check.
        reportVisibleOnce();
    }

    private void loadPromoAd()
    {
        // Uses the utils AppConfig, which is a different class from the core AppConfig imported
        // above.
        com.soldetra.soldetra.utils.AppConfig.getInstance().checkUpdate(getActivity());
    }

}

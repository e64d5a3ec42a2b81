/*
 * Builds and shows the popup windows used by the file manager and device chat screens: a category
 * filter drop-down, the file manager overflow menu, bottom menus for re-download, resend,
 * disconnect and photo picking, action menus for a selection or a single file, forwarding and
 * version tips, and a view-mode and sort panel. The builders inflate a layout and wire row clicks
 * that dismiss the popup and call into FileManagerPanel, DeviceChatViewModel or the connection
 * controller. Some builders show their popup; others return it for the caller to show. Dimming is
 * shared through the activity window's alpha, which is lowered while a popup is up and set back to
 * 1.0 from its dismiss listener. Forwarding runs a chain from the tips popup through a local-file
 * check to a server checksum request and its result handler.
 */
package com.soldetra.soldetra.ui.wirelessdisk.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.ObservableField;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ShareServerClient;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.DeviceListFragment;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.widget.ActionPopup;
import com.soldetra.soldetra.ui.widget.FileDetailFragment;
import com.soldetra.soldetra.ui.widget.LoadingDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileTransferHelper;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PopupHelper {
    /**
     * Shows a full-width category drop-down below anchor, with a translucent mask over the screen
     * below it. The anchor's context must be an Activity because it is cast directly. A chosen row
     * updates categoryImage when one is given and passes a filter value to setCategoryFilter, from
     * 0 for all through 6. When indicator is given it shows the up arrow while the popup is open
     * and the down arrow after dismissal. The shown popup is returned.
     */
    public static PopupWindow showCategoryPopup(final FileListModel.SelectionCallback fileListModel, View anchor, final ImageView categoryImage,
                                                final ImageView indicator) {
        final Activity activity = (Activity) anchor.getContext();
        // The mask is added to the activity's content frame, so it sits over the screen content
        // and under the popup's own window.
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.popup_myudisk_file_category, contentView, false);
        // The last argument makes the popup focusable, so it takes touches and the back key until
        // it is dismissed.
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable background = new ColorDrawable(ContextCompat.getColor(activity, R.color.color_white));
        popup.setBackgroundDrawable(background);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // bottom is the anchor's lower edge in window coordinates; the mask covers from there down
        // to the bottom of the screen.
        int bottom = location[1] + anchor.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        // The mask height is the display height minus the anchor's bottom, and BOTTOM gravity pins
        // it to the frame's lower edge. For a 1920 px display and an anchor ending at 300 px, the
        // mask is 1620 px tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - bottom);
        params.gravity = Gravity.BOTTOM;
        final View alphaView = new View(activity);
        alphaView.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_mask));
        contentView.addView(alphaView, params);

        // One listener serves all seven rows and the mask. A tap on the mask falls to the default
        // branch, so it only dismisses and leaves the filter unchanged.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.layout_category_all: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_all_white);
                        }
                        fileListModel.setCategoryFilter(0);
                        break;
                    }
                    case R.id.layout_category_image: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_image_white);
                        }
                        fileListModel.setCategoryFilter(1);
                        break;
                    }
                    case R.id.layout_category_video: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_video_white);
                        }
                        fileListModel.setCategoryFilter(2);
                        break;
                    }
                    case R.id.layout_category_music: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_audio_white);
                        }
                        fileListModel.setCategoryFilter(3);
                        break;
                    }
                    case R.id.layout_category_doc: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_document_white);
                        }
                        fileListModel.setCategoryFilter(4);
                        break;
                    }
                    case R.id.layout_category_apk: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_apk_white);
                        }
                        fileListModel.setCategoryFilter(5);
                        break;
                    }
                    case R.id.layout_category_zip: {
                        if (categoryImage != null) {
                            categoryImage.setImageResource(R.drawable.icon_category_zip_white);
                        }
                        fileListModel.setCategoryFilter(6);
                        break;
                    }
                    default:
                        break;
                }
                // Dismissing here triggers the dismiss listener below, which removes the mask. The
                // same cleanup runs when the popup closes through the back key or an outside
                // touch.
                popup.dismiss();

            }

        };

        popupView.findViewById(R.id.layout_category_all).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_image).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_video).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_music).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_doc).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_apk).setOnClickListener(listener);
        popupView.findViewById(R.id.layout_category_zip).setOnClickListener(listener);
        alphaView.setOnClickListener(listener);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The view is removed through its current parent, and only when it has one, so the
                // cast never runs on null.
                if (alphaView.getParent() != null) {
                    ((ViewGroup) alphaView.getParent()).removeView(alphaView);
                }
                if (indicator != null) {
                    indicator.setImageResource(R.drawable.icon_myudisk_down);
                }
            }
        });

        // showAsDropDown places the popup's top-left corner at the anchor's bottom-left, directly
        // over the top edge of the mask.
        popup.showAsDropDown(anchor);

        if (indicator != null) {
            indicator.setImageResource(R.drawable.icon_myudisk_up);
        }

        return popup;
    }

    /**
     * Builds the file manager overflow menu with the plain new-folder label. The menu is returned
     * unshown, so the caller decides where to show it.
     */
    public static PopupWindow showFileManagerMenu(final Context context,
                                                  final FileManagerPanel fileManagerPanel, final View anchor,
                                                  final EditText searchView) {

        return buildFileManagerMenu(context, fileManagerPanel, anchor, searchView, false);
    }

    /**
     * Same as showFileManagerMenu, except that the create row reads as a new favorite folder.
     */
    public static PopupWindow showFavoriteFolderMenu(final Context context,
                                                     final FileManagerPanel fileManagerPanel, final View anchor,
                                                     final EditText searchView) {

        return buildFileManagerMenu(context, fileManagerPanel, anchor, searchView, true);
    }

    /**
     * Keeps only the rows that apply to the panel's current state and removes the others from the
     * container. The kept rows are collected in visibleViews, and their count sets how many
     * dividers are inserted afterwards. Removing a row that has already been removed leaves the
     * container unchanged, so the category-filter step can remove rows again without checking
     * first.
     */
    private static PopupWindow buildFileManagerMenu(final Context context,
                                                    final FileManagerPanel fileManagerPanel, final View anchor,
                                                    final EditText searchView, final boolean isFavorite) {
        // Inflating with a null root skips the layout root's own layout parameters; the popup's
        // WRAP_CONTENT size sets the window size instead.
        final View menuView = LayoutInflater.from(context).inflate(R.layout.menu_file_mananger, null);
        final PopupWindow menu = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));

        final LinearLayout mContainer = (LinearLayout) menuView.findViewById(R.id.group_container);
        // Only the create-folder row uses this listener. It dismisses first and then passes the
        // row's context to onMenuAction.
        final View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.dismiss();
                fileManagerPanel.onMenuAction(v.getContext());
            }
        };
        List<View> visibleViews = new ArrayList<>();

        final View groupCreateFolder = menuView.findViewById(R.id.group_new_folder);
        // The create row stays only while isCurrentPageActive is true, and its label follows
        // isFavorite.
        if (fileManagerPanel.isCurrentPageActive()) {
            TextView createFolderView = (TextView) menuView.findViewById(
                    R.id.tv_create_folder);
            createFolderView.setText(isFavorite ? R.string.btn_file_manager_new_favorite_folder
                    : R.string.btn_disk_new_folder);
            groupCreateFolder.setVisibility(View.VISIBLE);
            groupCreateFolder.setOnClickListener(menuListener);

            visibleViews.add(groupCreateFolder);
        } else {
            mContainer.removeView(groupCreateFolder);
        }


        final View groupAddToUDisk = menuView.findViewById(R.id.group_add_to_u9_disk);
        // The add-to-disk row stays only when canPasteCurrent is true. Its click asks the host to
        // refresh the file manager.
        if (fileManagerPanel.canPasteCurrent()) {
            View.OnClickListener addToDiskListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.dismiss();
                    fileManagerPanel.getHost().refreshFileManager();
                }
            };
            groupAddToUDisk.setOnClickListener(addToDiskListener);

            visibleViews.add(groupAddToUDisk);
        } else {
            mContainer.removeView(groupAddToUDisk);
        }

        final View groupSearch = menuView.findViewById(R.id.group_search);
        // The search row always gets its listener. Whether it stays in the menu is decided later,
        // from the current tab and the category filter.
        groupSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.dismiss();
                fileManagerPanel.openController();
            }
        });

        final View groupSort = menuView.findViewById(R.id.group_sort);
        // The sort row and the edit-mode row both depend on isCurrentPageBusy, so they are kept or
        // removed together.
        if (fileManagerPanel.isCurrentPageBusy()) {
            groupSort.setVisibility(View.VISIBLE);
            groupSort.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    fileManagerPanel.showTopMenu(anchor);
                }
            });

            visibleViews.add(groupSort);
        } else {
            mContainer.removeView(groupSort);
        }


        final View groupEditMode = menuView.findViewById(R.id.group_edit_mode);
        if (fileManagerPanel.isCurrentPageBusy()) {
            groupEditMode.setVisibility(View.VISIBLE);
            groupEditMode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    fileManagerPanel.getCurrentPage().enterSelectionMode();
                }
            });

            visibleViews.add(groupEditMode);
        } else {
            mContainer.removeView(groupEditMode);
        }

        final View groupDingding = menuView.findViewById(R.id.group_dingding);
        // This row is set to GONE and never added to visibleViews, so no divider is counted for
        // it. Its listener would open a fixed folder under external storage through the current
        // page.
        groupDingding.setVisibility(View.GONE);
        groupDingding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.dismiss();

                String dingdingFolder = Environment.getExternalStorageDirectory() + "/DingTalk/";
                U9File dingDing = new U9File(dingdingFolder);
                fileManagerPanel.getCurrentPage().onItemClick(dingDing);
            }
        });


        AbstractFileManagerPresenter currentPage = fileManagerPanel.getCurrentPage();
        int currentTab = fileManagerPanel.getCurrentTab();
        // Tab 1 never keeps the search row. On any other tab, search first counts as visible and
        // can still be dropped by the category check below.
        if (currentTab != 1) {
            visibleViews.add(groupSearch);
            if (currentPage instanceof FileListModel.SelectionCallback) {
                FileListModel.SelectionCallback selectionModel = (FileListModel.SelectionCallback) currentPage;
                // a category filter is active: hide create folder, add to disk and search
                if (selectionModel.getCategoryFilter() != 0) {
                    // List.remove(Object) does nothing for rows that were never added, such as
                    // create-folder when the page was not active.
                    visibleViews.remove(groupAddToUDisk);
                    visibleViews.remove(groupCreateFolder);
                    visibleViews.remove(groupSearch);

                    mContainer.removeView(groupAddToUDisk);
                    mContainer.removeView(groupCreateFolder);
                    mContainer.removeView(groupSearch);
                }

            }
        } else {
            mContainer.removeView(groupSearch);
        }

        int dividerColor = ContextCompat.getColor(context, R.color.color_divider);
        // dividerHeight is in raw pixels, not dp, so each divider is one physical pixel tall.
        int dividerHeight = 1;
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);

        // Dividers go at container indices 1, 3, 5 and so on, and each insert shifts the later
        // rows down by one. With three kept rows, two dividers land at index 1 and then 3, giving
        // row, divider, row, divider, row. With one kept row or none, the loop runs zero times and
        // adds no divider.
        int startIndex = 1;

        for (int i = 0; i < visibleViews.size() - 1; i++) {
            View divider = new View(context);
            divider.setBackgroundColor(dividerColor);
            divider.setLayoutParams(dividerParams);
            mContainer.addView(divider, startIndex);
            startIndex += 2;
        }
        return menu;
    }

    /**
     * Returns, unshown, a full-width bottom menu. Its re-download row dismisses and asks
     * chatViewModel to download item again; cancel only dismisses. The PopupBottom animation style
     * is applied to show and hide.
     */
    public static PopupWindow showRedownloadMenu(final Context context,
                                                 final DeviceChatViewModel chatViewModel, final FileTransferItem item) {

        final View menuView = LayoutInflater.from(context).inflate(R.layout.menu_redownload_message, null);
        final PopupWindow menu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        menu.setAnimationStyle(R.style.PopupBottom);

        TextView reDownloadView = (TextView) menuView.findViewById(R.id.tv_redownload);
        reDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                chatViewModel.downloadFile(item);
            }
        });

        TextView cancelView = (TextView) menuView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
            }
        });

        return menu;
    }

    /**
     * Works like showRedownloadMenu, but the confirm row resumes the given message through
     * resumeItem.
     */
    public static PopupWindow showResendMenu(final Context context,
                                             final DeviceChatViewModel chatViewModel, final FileMessageViewModel message) {

        final View menuView = LayoutInflater.from(context).inflate(R.layout.menu_resend_message, null);
        final PopupWindow menu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        menu.setAnimationStyle(R.style.PopupBottom);

        TextView reDownloadView = (TextView) menuView.findViewById(R.id.tv_resend);
        reDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                chatViewModel.resumeItem(message);
            }
        });

        TextView cancelView = (TextView) menuView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
            }
        });

        return menu;
    }

    /**
     * Works like the other bottom menus. Confirming closes the disk panel and then removes
     * deviceInfo through the connection controller, in that order.
     */
    public static PopupWindow showDisconnectMenu(final Context context,
                                                 final DeviceChatViewModel chatViewModel, final DeviceConnectionController connectionController, final DeviceInfo deviceInfo) {

        final View menuView = LayoutInflater.from(context).inflate(R.layout.menu_disconnect_message, null);
        final PopupWindow menu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        menu.setAnimationStyle(R.style.PopupBottom);

        TextView reDownloadView = (TextView) menuView.findViewById(R.id.tv_cancel_ok);
        reDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                connectionController.closeDiskPanel();
                connectionController.removeDevice(deviceInfo);
            }
        });

        TextView cancelView = (TextView) menuView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
            }
        });

        return menu;
    }

    /**
     * 创建选择图片菜单
     */
    public static PopupWindow createSelectPhotoMenu(final Context context) {
        // Only the window is configured here: no row gets a listener, and the menu is returned
        // unshown.
        final View menuView = LayoutInflater.from(context).inflate(R.layout.pop_select_photo, null);
        final PopupWindow menu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        menu.setAnimationStyle(R.style.PopupBottom);

        return menu;
    }

    /**
     * Dims the whole activity window to 0.7 alpha and restores full alpha when menu is dismissed.
     * It does nothing for a non-Activity context, a null menu or a missing window. PopupWindow
     * keeps a single dismiss listener, so this call replaces any listener set earlier. A later
     * setOnDismissListener call would likewise drop the restore step.
     */
    public static void dimWindowWhileShowing(Context context, PopupWindow menu) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (menu == null) {
            return;
        }

        final Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        ////// WINDOW ATTRIBUTES
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 0.7f;
        window.setAttributes(attributes);

        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The attributes are read again at dismiss time, so other changes made to them
                // while the popup was up are kept and only alpha is reset.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.alpha = 1.0f;
                window.setAttributes(attributes);
            }
        });
    }

    /**
     * Sets the activity window's alpha directly, with the same guards as dimWindowWhileShowing,
     * but nothing here restores it. showViewTypePopup pairs a 0.8 call with a 1.0 call on dismiss.
     */
    public static void setWindowAlpha(Context context, float f) {
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        ////// WINDOW ATTRIBUTES
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = f;
        window.setAttributes(attributes);
    }

    /**
     * 显示列表中的文件操作菜单
     */
    public static void showMoreActionMenu(Context context, View anchor, FileManagerPanel managerPanel) {
        // Goes through the builder with isDisk false, so the album row is never made visible here
        // and keeps whatever visibility its layout gives it.
        buildMoreActionMenu(context, anchor, managerPanel, false);
    }

    /**
     * Shows the action menu for the current selection, lifted above the anchor, and returns
     * nothing. Row visibility depends on two counters. The current page's selectedCount drives the
     * move row. The panel's selectedItemCount drives save to disk on tab 1, rename, copy to and
     * details.
     */
    public static void buildMoreActionMenu(Context context, final View anchor, final FileManagerPanel managerPanel, boolean isDisk) {

        View menuView = LayoutInflater.from(context).inflate(R.layout.pop_more_action_layout, null);
        // showItemCount stays at 1 unless selectedItemCount is 1. It only drives the vertical offset, not
        // which rows are visible.
        int showItemCount = 1;
        final PopupWindow popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        // Outside touches are enabled and a background drawable is set, so a touch outside the
        // popup closes it.
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);

        View groupMove = menuView.findViewById(R.id.pop_group_move);
        int selectedCount = managerPanel.getCurrentPage().selectedCount.get();
        // The move row appears only when exactly one item is selected on the current page, and its
        // click opens showCopyDialog.
        if (selectedCount == 1) {
            groupMove.setVisibility(View.VISIBLE);
            groupMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                    managerPanel.showCopyDialog();
                }
            });
        } else {
            groupMove.setVisibility(View.GONE);
        }

        final View groupAddToAlbum = menuView.findViewById(R.id.pop_group_add_to_album);
        groupAddToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.saveSelectedToGallery();
            }
        });


        View groupSaveToDisk = menuView.findViewById(R.id.pop_group_save_to_disk);
        groupSaveToDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.saveSelectedToDisk();
            }
        });

        int currentTab = managerPanel.getCurrentTab();
        switch (currentTab) {
            case 0: {
                // On tab 0 the album row is made visible only when isDisk is true; otherwise it
                // keeps its layout visibility.
                if (isDisk) {
                    groupAddToAlbum.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                // On tab 1, save to disk follows selectedItemCount == 1. On tab 0 it keeps whatever
                // visibility the layout gives it.
                boolean isSort = managerPanel.selectedItemCount.get() == 1;
                groupSaveToDisk.setVisibility(isSort ? View.VISIBLE : View.GONE);
                break;
            }
            default:
                break;
        }

        View groupRename = menuView.findViewById(R.id.pop_group_rename);
        groupRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.renameSelected(v.getContext());
            }
        });

        groupRename.setVisibility(managerPanel.selectedItemCount.get() == 1 ? View.VISIBLE : View.GONE);

        View groupCopyTo = menuView.findViewById(R.id.pop_group_copy_to);
        groupCopyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.showMoveDialog();
            }
        });
        // Copy to is shown for any selection of one or more items, and its click calls
        // showMoveDialog.
        groupCopyTo.setVisibility(managerPanel.selectedItemCount.get() > 0 ? View.VISIBLE : View.GONE);

        View groupDetailInfo = menuView.findViewById(R.id.pop_group_detail_info);
        groupDetailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.showCurrentProperties(v.getContext());
            }
        });
        groupDetailInfo.setVisibility(managerPanel.selectedItemCount.get() == 1 ? View.VISIBLE : View.GONE);

        // With selectedItemCount 1 the menu is assumed to hold 4 rows, or 5 on the disk or on tab 1.
        if (managerPanel.selectedItemCount.get() == 1) {
            if (!isDisk && currentTab != 1) {
                showItemCount = 4;
            } else {
                showItemCount = 5;
            }
        }

        // The y offset is minus the estimated menu height minus the anchor height, because
        // showAsDropDown measures from the anchor's bottom. With showItemCount 4, the popup moves
        // up by dpToPx(196) plus the anchor height, so four 49 dp rows would end at the anchor's
        // top edge. Each row more or fewer than the estimate shifts that fit by 49 dp.
        PopupWindowCompat.showAsDropDown(popWindow, anchor, 0, -DisplayUtils.dpToPx(49 * showItemCount) - anchor.getHeight(), 0);
    }

    /**
     * 单个文件的操作菜单
     */
    public static void showFileActionMenu(final Context context, View anchor, final U9AbstractFile file,
                                          final FileManagerPanel managerPanel, final ObservableField<String> fileName) {
        // Shows the action menu for one file, lifted above the anchor, and updates fileName after
        // a successful rename. Unlike buildMoreActionMenu, it acts on file directly rather than on
        // the panel's selection for album, save to disk, details, copy to and rename.
        View menuView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.pop_more_action_layout, null);

        final PopupWindow popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.color_transparent));
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // isPic is true for type codes 76 and 204. It decides whether the album row appears on tab
        // 0 and feeds the height estimate.
        boolean isPic = file.getType() == 76 || file.getType() == 204;

        menuView.findViewById(R.id.pop_group_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                managerPanel.showCopyDialog();
            }
        });

        final View groupAddToAlbum = menuView.findViewById(R.id.pop_group_add_to_album);
        groupAddToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                File pic;
                String path = file.getPath();
                // A null or empty path skips the save and goes straight to the failure toast;
                // otherwise the toast follows saveToGallery's result.
                if (!TextUtils.isEmpty(path)
                        && BitmapUtils.saveToGallery(context, pic = new File(path))) {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_success);
                } else {
                    ToastHelper.getInstance().showMessage(R.string.msg_disk_file_save_to_gallery_failed);
                }
            }
        });
        View groupSaveToDisk = menuView.findViewById(R.id.pop_group_save_to_disk);
        groupSaveToDisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();

                // A one-item list with this file's path is sent to the panel's share directory,
                // and a toast confirms once the transfer helper reports completion.
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(file.getPath());
                FileTransferHelper.startTransfer(dataList, managerPanel.getShareDirectory(),
                        ChooserSingleton.getInstance().getFragmentManager(), new FileTransferHelper.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                ToastHelper.getInstance().showMessage(R.string.msg_file_edit_save_to_disk_finished);
                            }
                        });
            }
        });

        int currentTab = managerPanel.getCurrentTab();

        // The estimate is 5 rows when the file is not a picture and the tab is not 0, and 4 rows
        // otherwise. With 5 rows the popup is lifted by dpToPx(245) plus the anchor height.
        int showItemCount = !isPic && currentTab != 0 ? 5 : 4;
        // The popup is shown before the switch below changes row visibility, so those changes
        // apply to a window that is already on screen.
        PopupWindowCompat.showAsDropDown(popWindow, anchor, 0, -DisplayUtils.dpToPx(49 * showItemCount) - anchor.getHeight(), 0);

        // Tab 1 and every tab other than 0 show save to disk. Tab 0 shows the album row only for
        // pictures and leaves save to disk as the layout sets it.
        switch (currentTab) {
            case 1:
                groupSaveToDisk.setVisibility(View.VISIBLE);
                break;
            case 0: {
                if (isPic) {
                    groupAddToAlbum.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                groupSaveToDisk.setVisibility(View.VISIBLE);
                break;
        }

        menuView.findViewById(R.id.pop_group_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The detail page takes a U9File, so any other U9AbstractFile subtype fails this
                // cast.
                ChooserSingleton.getInstance().showFragment(FileDetailFragment.newInstance((U9File) file));
            }
        });

        View groupCopyTo = menuView.findViewById(R.id.pop_group_copy_to);
        groupCopyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                ArrayList<U9AbstractFile> selectedFile = new ArrayList<>();
                selectedFile.add(file);
                // The copy-to row passes a one-element list to performFileOperation with operation
                // code 1.
                managerPanel.performFileOperation(1, selectedFile);
            }
        });

        View rename = menuView.findViewById(R.id.pop_group_rename);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The outer file is passed to the dialog as its last argument. Inside the
                // callback, the file parameters shadow it, so both methods act on the file the
                // dialog hands back.
                RenameDialog.show(context, new FileListModel.RenameListener() {
                    @Override
                    public boolean onRenameCheck(U9AbstractFile file, String newName) {
                        if (file instanceof U9File) {
                            // The candidate path keeps the old extension: parent /sdcard/docs, new
                            // name report and extension txt give /sdcard/docs/report.txt. If that
                            // file exists, a conflict toast is shown and false is returned. Files
                            // that are not U9File skip the check and pass.
                            String extension = "." + file.getExtension();
                            final File newFile = new File(file.getParent() + File.separator + newName + extension);
                            if (newFile.exists()) {
                                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_error_conflict);
                                return false;
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onRename(U9AbstractFile file, String newName) {
                        applyRename(file, newName);
                    }

                    void applyRename(U9AbstractFile file, String newName) {
                        if (file instanceof U9File) {
                            String path = file.getPath();
                            // renameFile gets the bare new name. On success, the old path is
                            // mapped to the new name for applyRenames, the file object is renamed,
                            // and fileName is set to the name plus its extension, such as
                            // report.txt.
                            final boolean isSuccess = FileUtils2.renameFile(path, newName);
                            if (isSuccess) {
                                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_success);
                            } else {
                                ToastHelper.getInstance().showMessage(R.string.msg_disk_file_rename_failed);
                            }
                            if (isSuccess) {
                                HashMap<String, String> map = new HashMap<>();
                                HashMap<String, String> renameMap = map;
                                renameMap.put(path, newName);
                                file.setName(newName);
                                managerPanel.getCurrentPage().applyRenames(renameMap);
                                fileName.set(newName + "." + file.getExtension());
                            }
                        }
                    }
                }, file);
            }
        });
    }

    /**
     * 消息转发功能提示
     */
    public static void showForwardingTips(final DeviceChatViewModel chatViewModel, final FileMessageViewModel message, final FileTransferItem fileItem, final View anchor, PopupWindow.OnDismissListener listener) {
        // Shows a small tip and passes minus 8 dp to showAboveAnchor. Its forwarding view runs
        // forwardOrDownload and then dismisses, and the caller's dismiss listener is set on the
        // popup.
        ActionPopup popup = new ActionPopup(anchor);
        popup.setContentLayout(R.layout.pop_fording_msg_layout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(anchor.getContext(), R.color.color_transparent));
        popup.setFocusable(true);
        popup.setOnDismissListener(listener);
        popup.setViewClickListener(R.id.view_forwarding, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardOrDownload(fileItem, chatViewModel, message, anchor);
                popup.dismiss();
            }
        });

        popup.showAboveAnchor(-DisplayUtils.dpToPx(8));
    }

    /**
     * Decides how to forward fileItem. A shared item, or an unshared item whose local copy at
     * getNote() still exists, opens the device list with flag false. When the local copy is
     * missing, a resumable item is marked with status 12 in the database and in the message view
     * model. Any other item first goes through a server checksum check.
     */
    private static void forwardOrDownload(FileTransferItem fileItem, DeviceChatViewModel chatViewModel, FileMessageViewModel message, View anchor) {
        if (fileItem.isShared()) {
            ChooserSingleton.getInstance().addFragment(DeviceListFragment.newInstance(chatViewModel, fileItem, false));
        } else {
            String path = fileItem.getNote();
            File file = new File(path);
            boolean existed = file.exists();
            if (existed) {
                ChooserSingleton.getInstance().addFragment(DeviceListFragment.newInstance(chatViewModel, fileItem, false));
            } else {
                if (fileItem.isResumable()) {
                    DbManager.getInstance().updateMessageStatus(fileItem, 12);
                    message.onFailed(12);
                } else {
                    fetchAndForward(anchor, fileItem, chatViewModel, message);
                }
            }

        }
    }

    /**
     * Shows a cancelable loading dialog, stamps fileItem's tag with the current time and asks the
     * server for the item's checksum. A key press on the dialog uses the tag as the key to cancel
     * that request. On an error the dialog is only dismissed.
     */
    private static void fetchAndForward(View anchor, final FileTransferItem fileItem, final DeviceChatViewModel chatViewModel, final FileMessageViewModel message) {
        final LoadingDialog loadingDialog = new LoadingDialog(anchor.getContext());
        loadingDialog.setCancelable(true);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key press dismisses the dialog and cancels the request. The listener returns
                // false only for the first back press, so that press still reaches the dialog's
                // own back handling; other keys and repeated back presses are consumed.
                dialog.dismiss();
                ApiClient.getInstance().cancel((Long) fileItem.getTag());
                return keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0;
            }
        });
        loadingDialog.show();
        loadingDialog.setText(R.string.text_msg_trans_is_loading);
        fileItem.setTag(System.currentTimeMillis());
        chatViewModel.getHost().getServerManager().askChecksum(fileItem, new ShareServerClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The success object is cast to JSONObject, and handleFetchResult takes over
                // dismissing the dialog.
                handleFetchResult((JSONObject) object, loadingDialog, fileItem, message, chatViewModel);
            }

            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Response codes 300, 302 and 303 end the forward with a toast. When getFrom() is 2, the
     * message is also marked with status 11 in the database and the view model. Any other code
     * opens the device list with flag true, including 0, which optInt returns when the code key is
     * absent.
     */
    private static void handleFetchResult(JSONObject object, LoadingDialog loadingDialog, FileTransferItem fileItem, FileMessageViewModel message, DeviceChatViewModel chatViewModel) {
        int code = object.optInt("code");
        loadingDialog.dismiss();
        switch (code) {
            case 300:
            case 302:
            case 303:
                if (fileItem.getFrom() == 2) {
                    DbManager.getInstance().updateMessageStatus(fileItem, 11);
                    message.onFailed(11);
                }
                ToastHelper.getInstance().showMessage(R.string.text_msg_trans_has_validate);
                break;
            default:
                ChooserSingleton.getInstance().addFragment(DeviceListFragment.newInstance(chatViewModel, fileItem, true));
                break;
        }
    }

    /**
     * Shows a tip centered below the anchor with its own animation style. No click listeners are
     * set here.
     */
    public static void showNewVersionTips(View anchor) {
        ActionPopup popup = new ActionPopup(anchor);
        popup.setContentLayout(R.layout.pop_new_version_tips_layout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(anchor.getContext(), R.color.color_transparent));
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.new_version_pop_anim_style);
        popup.showCenteredBelow();
    }

    /**
     * Shows a bottom panel for choosing list or grid view and name or time sort, and dims the
     * window to 0.8 alpha until it closes. The highlighted mode comes from PreferenceStore's view
     * mode, 0 for list and 1 for grid. The sort highlight comes from the panel's
     * getCurrentItemCount. The dismiss listener is set before showing, so alpha is restored
     * however the panel closes.
     */
    public static void showViewTypePopup(View anchor, FileManagerPanel fileManagerPanel) {
        ActionPopup popup = new ActionPopup(anchor);
        popup.setContentLayout(R.layout.pop_view_type_layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(anchor.getContext(), R.color.color_transparent));
        popup.setFocusable(true);

        setWindowAlpha(anchor.getContext(), 0.8f);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(anchor.getContext(), 1.0f);
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        // The rows are looked up from the popup's content view after it is shown.
        View contentView = popup.getContentView();
        final FrameLayout listFl = (FrameLayout) contentView.findViewById(R.id.id_pop_mode_list_fl);
        final TextView listTv = (TextView) contentView.findViewById(R.id.id_pop_mode_list_tv);
        final FrameLayout iconFl = (FrameLayout) contentView.findViewById(R.id.id_pop_mode_thumbnail_fl);
        final TextView iconTv = (TextView) contentView.findViewById(R.id.id_pop_mode_thumbnail_tv);

        final LinearLayout sortNameLl = (LinearLayout) contentView.findViewById(R.id.id_pop_sort_name_ll);
        final TextView sortNameTv = (TextView) contentView.findViewById(R.id.id_pop_sort_name_tv);
        final LinearLayout sortTimeLl = (LinearLayout) contentView.findViewById(R.id.id_pop_sort_time_ll);
        final TextView sortTimeTv = (TextView) contentView.findViewById(R.id.id_pop_sort_time_tv);

        // A view mode other than 0 or 1 leaves both mode rows with their layout styling.
        if (PreferenceStore.getInstance().getViewMode() == 0) {
            updateModeHighlight(listFl, listTv, iconFl, iconTv);
        } else if (PreferenceStore.getInstance().getViewMode() == 1) {
            updateModeHighlight(iconFl, iconTv, listFl, listTv);
        }

        updateSortHighlight(fileManagerPanel, sortNameTv, sortTimeTv);

        listFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking the mode already in use only dismisses. Otherwise the mode is saved
                // first, because updateModeHighlight reads its icons from the saved mode, and then
                // every page is refreshed.
                if (PreferenceStore.getInstance().getViewMode() != 0) {
                    PreferenceStore.getInstance().setListViewMode();
                    updateModeHighlight(listFl, listTv, iconFl, iconTv);
                    fileManagerPanel.refreshAllPages();
                }
                popup.dismiss();
            }
        });

        iconFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreferenceStore.getInstance().getViewMode() != 1) {
                    PreferenceStore.getInstance().setGridViewMode();
                    updateModeHighlight(iconFl, iconTv, listFl, listTv);
                    fileManagerPanel.refreshAllPages();
                }
                popup.dismiss();
            }
        });

        sortNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name row toggles between sort types 3 and 4: any type other than 3 becomes
                // 3, and 3 becomes 4. Starting from type 2, two taps give 3 and then 4.
                int oldType = fileManagerPanel.getCurrentItemCount();
                int newType;
                if (oldType != 3) {
                    newType = 3;
                } else {
                    newType = 4;
                }

                fileManagerPanel.applyTabSetting(newType);
                updateSortHighlight(fileManagerPanel, sortNameTv, sortTimeTv);
                popup.dismiss();
            }
        });

        sortTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time row toggles the same way between 2 and 1: any type other than 2 becomes
                // 2, and 2 becomes 1.
                int oldType = fileManagerPanel.getCurrentItemCount();
                int newType;
                if (oldType != 2) {
                    newType = 2;
                } else {
                    newType = 1;
                }

                fileManagerPanel.applyTabSetting(newType);
                PopupHelper.updateSortHighlight(fileManagerPanel, sortNameTv, sortTimeTv);
                popup.dismiss();
            }
        });
    }

    /**
     * Colors the active sort row and gives it an arrow: type 3 is name with the up arrow, 4 is
     * name with down, 2 is time with up and 1 is time with down. The other row turns black with no
     * drawable. Any other type leaves both rows untouched.
     */
    private static void updateSortHighlight(FileManagerPanel fileManagerPanel, TextView sortNameTv, TextView sortTimeTv) {
        int sortType = fileManagerPanel.getCurrentItemCount();
        TextView imageTv;
        TextView nonImageTv;
        int arrowId;
        switch (sortType) {
            case 3:
                arrowId = R.drawable.icon_mode_sort_up;
                imageTv = sortNameTv;
                nonImageTv = sortTimeTv;
                break;
            case 4:
                arrowId = R.drawable.icon_mode_sort_down;
                imageTv = sortNameTv;
                nonImageTv = sortTimeTv;
                break;
            case 2:
                arrowId = R.drawable.icon_mode_sort_up;
                imageTv = sortTimeTv;
                nonImageTv = sortNameTv;
                break;
            case 1:
                arrowId = R.drawable.icon_mode_sort_down;
                imageTv = sortTimeTv;
                nonImageTv = sortNameTv;
                break;
            default:
                arrowId = -1;
                imageTv = null;
                nonImageTv = null;
                break;
        }

        if (imageTv != null && nonImageTv != null) {
            imageTv.setTextColor(DisplayUtils.getColor(R.color.color_primary));
            imageTv.setCompoundDrawablesWithIntrinsicBounds(null, null, DisplayUtils.getDrawable(arrowId), null);

            nonImageTv.setTextColor(DisplayUtils.getColor(R.color.color_black));
            nonImageTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The first pair passed in gets the selected style and the second the plain one. The icons
     * come from the view mode in PreferenceStore, not from which views were passed, so the mode must be saved
     * before calling this. If neither mode is enabled, the list-white and thumbnail-grey icons are
     * used.
     */
    private static void updateModeHighlight(FrameLayout listFl, TextView listTv, FrameLayout iconFl1, TextView iconTv1) {
        listFl.setBackgroundResource(R.drawable.rect_primary_r4dp);
        listTv.setTextColor(DisplayUtils.getColor(R.color.color_white));

        int leftIcon1 = R.drawable.icon_mode_list_white;
        int leftIcon2 = R.drawable.icon_mode_thumbnail_grey;
        if (PreferenceStore.getInstance().getViewMode() == 0) {
            leftIcon1 = R.drawable.icon_mode_list_white;
            leftIcon2 = R.drawable.icon_mode_thumbnail_grey;
        } else if (PreferenceStore.getInstance().getViewMode() == 1) {
            leftIcon1 = R.drawable.icon_mode_thumbnail_white;
            leftIcon2 = R.drawable.icon_mode_list_grey;
        }

        listTv.setCompoundDrawablesWithIntrinsicBounds(DisplayUtils.getDrawable(leftIcon1), null, null, null);

        // The second pair always gets the rounded grey background and black text, with the grey
        // icon chosen above.
        iconFl1.setBackgroundResource(R.drawable.rect_round_ececec_r4dp);
        iconTv1.setTextColor(DisplayUtils.getColor(R.color.color_black));
        iconTv1.setCompoundDrawablesWithIntrinsicBounds(DisplayUtils.getDrawable(leftIcon2), null, null, null);
    }
}

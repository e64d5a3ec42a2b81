/*
 * Exercises the file manager tab of MainActivity under Robolectric. Setup starts the bound
 * services, builds the activity, and writes a fresh run folder under the panel's share directory:
 * two text files and a docs subfolder holding one more. It then opens that folder on the current
 * page. Each test drives the FileManagerPanel through its popup menus, name dialogs, the
 * destination picker or the recycle bin page, and then checks both the page's items and the files
 * on disk. Listing, copying and searching finish off the main thread, so steps wait through await,
 * which polls a condition and then drains the main looper.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.RecyclerItemFileBinding;
import com.soldetra.soldetra.binding.FragmentLayoutSearchBinding;
import com.soldetra.soldetra.binding.RecyclerFileBinding;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.ui.AlbumListBinding;
import com.soldetra.soldetra.ui.FileManagerBinding;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.WirelessDiskBinding;
import com.soldetra.soldetra.ui.adapter.FavoriteManager;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.preview.PreviewFragment;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathFragment;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist3.WirelessDiskFragment;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileListFragment2;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileManagerFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.wirelessdisk.recent.RecentFragment;
import com.soldetra.soldetra.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file manager tab as the main screen shows it. Each operation goes through the tab's own
 * panel, pages, menus and dialogs, and the files on disk are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Taken from the bound services at setup; only the PC listing test calls it directly.
     */
    private HttpServerService server;
    private MainActivity activity;
    private FileManagerPanel panel;
    private FileManagerBinding tab;
    /**
     * The panel's page when setup ran. The other-app test switches tabs and fetches that page from
     * the panel separately.
     */
    private AbstractFileManagerPresenter disk;
    /**
     * Named with System.nanoTime so each setup gets a folder whose name no earlier run used.
     */
    private File runDir;

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (listing, copy and search use worker threads). */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        StandIn.awaitTrue(what, condition);
        idle();
    }

    /**
     * Matches by file name only. If several items share a name, the first in page order is
     * returned; null when none matches.
     */
    private static FileItem row(AbstractFileManagerPresenter page, String name) {
        for (FileItem item : page.getItems()) {
            if (item.getFile().getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Copies before sorting, because File.list returns names in no defined order and the original
     * array stays untouched.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /**
     * Names in the page's current display order, which the sort test compares against an expected
     * sequence.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileItem item : disk.getItems()) {
            names.add(item.getFile().getName());
        }
        return names;
    }

    /** A long press on the row: it starts the selection with that file. */
    private void select(String name) {
        // The count check makes a test fail right away if toggling did not leave exactly one
        // selected file.
        row(disk, name).toggleSelection();
        assertEquals(1, panel.selectedItemCount.get());
    }

    private View popupRow(int id) {
        // A null popup means the preceding menu call opened no window, so the failure points at
        // the menu rather than at a missing row.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView().findViewById(id);
    }

    /** Types a name into the open name dialog (new folder, rename) and presses its OK button. */
    private Dialog enterName(String name) {
        // Relies on the name dialog being the latest dialog shown. It returns the dialog so that a
        // caller can check it stayed open after a refused name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> pageClass) {
        // Drains the looper first so that pending fragment transactions are committed. Pages are
        // looked up using their class name as the fragment tag.
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(pageClass.getName());
        assertNotNull(pageClass.getSimpleName() + " not shown", page);
        return (T) page;
    }

    /** In the destination picker: clicks the rows named, one level after the other, then its apply button. */
    private void pickFolder(int applyText, String... rowNames) throws Exception {
        View picker = page(ChoosePathFragment.class).getView();
        final WirelessDiskBinding binding = DataBindingUtil.getBinding(picker);
        // Each level is listed asynchronously after the previous click, so each row is awaited
        // before being clicked; a click descends into that folder.
        for (final String rowName : rowNames) {
            await("picker row " + rowName, () -> listRow(binding.fileList, rowName) != null);
            listRow(binding.fileList, rowName).performClick();
            idle();
        }
        Button apply = null;
        // The apply button is found by comparing text with the applyText resource across every
        // descendant. If several buttons match, the last one in tree order is kept.
        for (View view : descendants(picker)) {
            if (view instanceof Button && activity.getString(applyText).contentEquals(((Button) view).getText())) {
                apply = (Button) view;
            }
        }
        assertNotNull("apply button", apply);
        apply.performClick();
        idle();
        // The picker being gone afterwards shows that the apply was accepted.
        assertNull("picker left open", activity.getSupportFragmentManager()
                .findFragmentByTag(ChoosePathFragment.class.getName()));
    }

    /**
     * The row of a file list (the tab's, the picker's) showing that name, scrolled into view. The row binding's tvSize is the view
     * that shows the name (its tvName shows the size line).
     */
    private static View listRow(RecyclerView list, String name) {
        // Scrolls to each adapter position in turn so the RecyclerView binds that row, since only
        // laid-out children can be matched. Children without a data binding are skipped, and a row
        // may match before its own position is reached.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerItemFileBinding row = DataBindingUtil.getBinding(list.getChildAt(i));
                if (row != null && name.contentEquals(row.tvSize.getText())) {
                    return row.getRoot();
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, with the view itself first and every parent before its children.
     */
    private static List<View> descendants(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(descendants(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    @Before
    public void openRunFolder() throws Exception {
        // Empties the recycle bin first so that the delete test can expect exactly one recycled
        // item.
        FileUtils.deleteRecursively(FileUtils.getRecycleRootPath());
        // get() waits until the bound services are available before the activity is built.
        server = MainScreen.serveBoundServices().get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        panel = activity.getController().getFileManager();
        // The files tab is the pager adapter's item at PAGE_FILES, and its binding is read from
        // that fragment's view.
        Fragment files = ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(MainActivity.PAGE_FILES);
        assertTrue(files instanceof FileManagerFragment);
        tab = DataBindingUtil.getBinding(files.getView());
        disk = panel.getCurrentPage();

        runDir = new File(panel.getShareDirectory(), "run-" + System.nanoTime());
        assertTrue(new File(runDir, "docs").mkdirs());
        write(new File(runDir, "notes.txt"), "notes");
        write(new File(runDir, "report.txt"), "report");
        write(new File(runDir, "docs/inner.txt"), "inner");

        // The page is reloaded so it sees the folder just written. The folder's row is then
        // clicked to open it, with each step waiting for the listing.
        disk.reload(false);
        await("run folder listed", () -> row(disk, runDir.getName()) != null);
        row(disk, runDir.getName()).handleClick();
        await("run folder opened", () -> row(disk, "notes.txt") != null);
    }

    @Test
    public void tabListsTheRunFolder() {
        assertEquals(runDir.getPath(), disk.getCurrentPath());
        assertEquals(runDir.getName(), panel.pathTitle.get());
        // Three items: docs, notes.txt and report.txt.
        assertEquals(3, disk.getItems().size());
        assertNotNull(row(disk, "docs"));
        assertNotNull(row(disk, "report.txt"));

        Fragment diskList = ((FragmentStatePagerAdapter) tab.contentPager.getAdapter()).getItem(0);
        AlbumListBinding list = DataBindingUtil.getBinding(diskList.getView());
        // The tab's list gets the three rows and its trailing blank row.
        assertEquals(4, list.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void newFolderFromTheMenu() throws Exception {
        panel.showPopupMenu(tab.headerLayout, tab.moreButton, tab.searchEdit);
        popupRow(R.id.group_new_folder).performClick();
        enterName("fresh");

        // The folder must already exist on disk once enterName's click and idle return, while the
        // list row is only awaited.
        assertTrue(new File(runDir, "fresh").isDirectory());
        await("new folder listed", () -> row(disk, "fresh") != null);
    }

    @Test
    public void copyThroughTheDestinationPicker() throws Exception {
        select("notes.txt");
        panel.showSortMenu(tab.moreButton);
        popupRow(R.id.pop_group_copy_to).performClick();
        // The picker path goes from the disk root label through the run folder into docs, one
        // level per click.
        pickFolder(R.string.label_file_copy_ok, activity.getString(R.string.label_my_disk_name), runDir.getName(), "docs");

        final File copy = new File(runDir, "docs/notes.txt");
        // Five is the byte length of "notes", so the wait ends only once the copy is complete, not
        // merely created.
        await("copy written", () -> copy.exists() && copy.length() == 5);
        assertEquals("notes", read(copy));
        // Copy leaves the source in place, unlike the move test, which waits for the source to
        // disappear.
        assertTrue(new File(runDir, "notes.txt").exists());
    }

    @Test
    public void moveThroughTheDestinationPicker() throws Exception {
        select("report.txt");
        panel.showSortMenu(tab.moreButton);
        popupRow(R.id.pop_group_move).performClick();
        pickFolder(R.string.label_file_move_ok, activity.getString(R.string.label_my_disk_name), runDir.getName(), "docs");

        final File moved = new File(runDir, "docs/report.txt");
        await("file moved", () -> moved.exists() && !new File(runDir, "report.txt").exists());
        assertEquals("report", read(moved));
    }

    @Test
    public void favoriteThroughTheDestinationPicker() throws Exception {
        final String notes = new File(runDir, "notes.txt").getPath();
        select("notes.txt");
        panel.onShareClick();
        // With no row names, the picker is applied at the folder it opens on, using the button
        // that carries the move label.
        pickFolder(R.string.label_file_move_ok);

        await("favorite kept", () -> FavoriteManager.getInstance(activity).hasFavorite("/", notes));
        // Favoriting only records the path; the file itself stays where it was.
        assertTrue(new File(notes).exists());
    }

    @Test
    public void deleteGoesToTheRecycleBinAndIsRestoredFromThere() throws Exception {
        final File notes = new File(runDir, "notes.txt");
        select("notes.txt");
        // The confirmation offers a list of choices. Item 0 must be the delete-to-recycle option,
        // and it is the one clicked.
        panel.confirmDeleteSelected(activity);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.btn_disk_file_delete_to_recycle), shadowOf(choice).getItems()[0]);
        shadowOf(choice).clickOnItem(0);

        await("deleted", () -> !notes.exists() && row(disk, "notes.txt") == null);
        // Exactly one recycled item, which relies on setup having emptied the bin.
        assertEquals(1, FileUtils.listRecycleItems().size());

        // The recycle bin, as the More tab opens it: select all, restore, confirm.
        ChooserSingleton.getInstance().showFragment(WirelessDiskFragment.create());
        final RecyclerFileBinding bin = DataBindingUtil.getBinding(page(WirelessDiskFragment.class).getView());
        // The adapter must hold a single item of the file row layout, which excludes a placeholder
        // row of another view type.
        await("bin listed", () -> bin.recyclerView.getAdapter().getItemCount() == 1
                && bin.recyclerView.getAdapter().getItemViewType(0) == R.layout.item_recycler_file);
        // Order matters here: the restore action acts on the selection made by the first click.
        bin.actionOneText.performClick();
        bin.rightActionLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        await("restored", notes::exists);
        assertEquals("notes", read(notes));
        // Restoring both brings the file back with its content and empties the bin.
        assertTrue(FileUtils.listRecycleItems().isEmpty());
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        select("report.txt");
        panel.showSortMenu(tab.moreButton);
        popupRow(R.id.pop_group_rename).performClick();
        // The rename dialog opens prefilled with the name minus its extension.
        assertEquals("report", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
        enterName("summary");

        // Entering "summary" produces summary.txt: the extension is carried over from report.txt.
        assertEquals("report", read(new File(runDir, "summary.txt")));
        assertFalse(new File(runDir, "report.txt").exists());
        await("renamed file listed", () -> row(disk, "summary.txt") != null);
    }

    @Test
    public void renameOntoAnExistingNameIsRefused() throws Exception {
        select("report.txt");
        panel.showSortMenu(tab.moreButton);
        popupRow(R.id.pop_group_rename).performClick();
        Dialog dialog = enterName("notes");

        // A name clash keeps the dialog open and leaves the folder's three entries and both file
        // contents unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("docs", "notes.txt", "report.txt"), sorted(runDir.list()));
        assertEquals("notes", read(new File(runDir, "notes.txt")));
        assertEquals("report", read(new File(runDir, "report.txt")));
    }

    @Test
    public void searchFindsAFileByName() throws Exception {
        // An upper-case query still finds inner.txt inside docs. The listing is then replaced by
        // that single match, as the size check below shows.
        tab.searchEdit.setText("INNER");
        tab.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        await("search result", () -> row(disk, "inner.txt") != null);
        assertEquals(new File(runDir, "docs/inner.txt").getPath(), row(disk, "inner.txt").getFile().getPath());
        assertEquals(1, disk.getItems().size());
    }

    @Test
    public void searchScreenFromTheMenuFindsAFileByName() throws Exception {
        panel.showPopupMenu(tab.headerLayout, tab.moreButton, tab.searchEdit);
        popupRow(R.id.group_search).performClick();
        FragmentLayoutSearchBinding search = DataBindingUtil.getBinding(page(FileListFragment2.class).getView());
        search.searchEditText.setText("inner");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        await("search result", () -> row(disk, "inner.txt") != null);
        assertEquals(1, disk.getItems().size());
    }

    @Test
    public void recentButtonListsTheFilesOpened() throws Exception {
        for (String name : new String[]{"notes.txt", "report.txt"}) {
            // Opening each file shows the preview, and back returns to the tab; these two visits
            // are what the recent list must show.
            row(disk, name).handleClick();
            page(PreviewFragment.class);
            activity.onBackPressed();
            idle();
        }
        // A record without a path is dropped, not shown.
        DbManager.getInstance().saveRecentVisit("", "unknown.txt", 1, 1);
        // The click goes to the parent of the recent image button, which must be visible on the
        // tab.
        View recent = (View) tab.getRoot().findViewById(R.id.id_imageButton_recent).getParent();
        assertTrue(recent.isShown());
        recent.performClick();
        final View list = page(RecentFragment.class).getView();
        // A row reads "name 丨 how it was used".
        await("both files listed", () -> shows(list, text -> text.startsWith("notes.txt "))
                && shows(list, text -> text.startsWith("report.txt ")));
    }

    @Test
    public void sortByNameFromTheViewMenuIsKeptForTheTab() throws Exception {
        panel.showTopMenu(tab.moreButton);
        popupRow(R.id.id_pop_sort_name_ll).performClick();

        // Expected order is docs, then report.txt, then notes.txt: the folder first, then the two
        // files in reverse name order.
        await("sorted", () -> names().equals(Arrays.asList("docs", "report.txt", "notes.txt")));
        // The choice is read back from the preference store as the disk tab's sort type.
        assertEquals(4, PreferenceStore.getInstance().getDiskFileSortType(activity));
    }

    @Test
    public void selectAllSelectsEveryRow() {
        select("notes.txt");
        panel.toggleSelectAll();

        // Select all reaches all three rows, and the already selected one is not counted twice.
        assertEquals(3, disk.getSelectedPaths().size());
        assertEquals(3, panel.selectedItemCount.get());
    }

    @Test
    public void withoutAnSdCardTheFourthTabIsTheOtherAppPage() throws Exception {
        // Files are placed under external storage so that the other-app page has a folder to list.
        File chat = new File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/Download/chat");
        chat.mkdirs();
        write(new File(chat, "photo.jpg"), "jpg");
        // With no second storage there are four tabs, and index 3 is the other-app page, as the
        // label check below confirms.
        assertFalse(panel.hasSecondStorage());
        assertEquals(4, tab.categoryTabs.getTabCount());

        tab.contentPager.setCurrentItem(3);
        idle();
        final AbstractFileManagerPresenter otherApp = panel.getCurrentPage();
        String label = activity.getString(R.string.label_disk_category_other_app);
        assertEquals(label, tab.categoryTabs.getTabAt(3).getText().toString());
        assertEquals(activity.getString(R.string.msg_disk_search_file_hint, label), panel.getSearchHint());

        // The sort chosen there is stored for the other-app page, not for the SD card page.
        panel.showTopMenu(tab.moreButton);
        popupRow(R.id.id_pop_sort_time_ll).performClick();
        // Only the other-app page's stored sort type changes; the SD card page's stored value
        // stays at 3.
        assertEquals(2, PreferenceStore.getInstance().getOtherAppSortType(activity));
        assertEquals(3, PreferenceStore.getInstance().getSdcardFileSortType(activity));

        // A search below the page's root rebuilds the path with the page's own name at its root.
        await("other-app folder listed", () -> row(otherApp, "chat") != null);
        row(otherApp, "chat").handleClick();
        await("chat folder opened", () -> row(otherApp, "photo.jpg") != null);
        panel.searchKeyword.set("photo");
        panel.performSearch();
        // After a search below the page root, the first breadcrumb carries the page's label rather
        // than a folder name.
        assertEquals(label, otherApp.getCrumbs().get(0).getName());
    }

    @Test
    public void pcListingOfTheSdCardPageWithoutOneIsEmpty() {
        // Through the server, the run folder lists its three entries under 1, while every call
        // with 11 returns an empty list or null.
        assertEquals(3, server.listFiles(1, "/" + runDir.getName()).size());
        assertTrue(server.listFiles(11, "/").isEmpty());
        assertTrue(server.listChildFiles(11, "/").isEmpty());
        assertNull(server.openFile(11, "/a.txt"));
    }
}

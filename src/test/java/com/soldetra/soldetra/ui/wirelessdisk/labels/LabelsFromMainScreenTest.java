package com.soldetra.soldetra.ui.wirelessdisk.labels;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.entity.a.LabelMessage;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFilesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.first;
import static com.soldetra.soldetra.ui.account.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labels as the user reaches them from the main screen: the labels tab (page 3), the file
 * manager's label action on a selected file, and the file manager's rename and move.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsFromMainScreenTest {

    private MainActivity activity;
    private FileManagerPanel fileManager;
    private AbstractFileManagerPresenter page;

    @Before
    public void setUp() {
        // DbManager is a singleton that outlives a test in the same sandbox: start with no labels,
        // before the labels tab loads them.
        try {
            for (LabelMessage label : DbManager.getInstance().getAllLabels()) {
                DbManager.getInstance().deleteLabelMessage(label.getRowId());
            }
        } catch (IllegalStateException noDatabaseOpenYet) {
            // first test of the sandbox: the main screen opens an empty one
        }
        activity = MainScreen.startMainActivity().get();
        fileManager = activity.getController().getFileManager();
        page = fileManager.getCurrentPage();
    }

    @Test
    public void labelIsMadeFromTheLabelsTab() throws Exception {
        activity.viewPager.setCurrentItem(3);
        idle();
        LabelFragment labels = findPage(LabelFragment.class);
        settle(); // the tab's first load of the stored labels
        labels.getView().findViewById(R.id.id_file_labels_add).performClick();
        idle();
        Fragment add = topPanel();
        assertTrue(add instanceof AddLabelFragment);
        ((EditText) add.getView().findViewById(R.id.id_label_input_et)).setText("Work");
        add.getView().findViewById(R.id.id_label_input_btn).performClick();
        idle();

        assertTrue(DbManager.getInstance().hasLabel("Work"));
        assertFalse(topPanel() instanceof AddLabelFragment);
        final RecyclerView list = labels.getView().findViewById(R.id.id_recycler);
        StandIn.awaitTrue("the label listed", () -> list.getAdapter().getItemCount() == 1 && shows(list, 0, "Work"));
    }

    @Test
    public void fileTaggedFromTheFileManagerIsListedByItsLabelAndListsTheLabel() throws Exception {
        DbManager.getInstance().createLabel("Work");
        final String path = diskFile("plan.txt").getPath();
        selectInFileManager(path);

        fileManager.editSelectedLabels(); // the file manager's label action
        idle();
        final LabelsFragment tag = (LabelsFragment) topPanel();
        final RecyclerView choices = tag.getView().findViewById(R.id.id_recycler);
        StandIn.awaitTrue("the label offered", () -> shows(choices, 1, "Work")); // below the input header
        row(choices, 1).performClick();
        ((View) field(field(tag, "binding"), "actionBarTitle")).performClick(); // save
        StandIn.awaitTrue("the label saved", () -> labelNames(path).contains("Work"));

        // the labels tab lists the label with its file, and opening it lists the file
        activity.viewPager.setCurrentItem(3);
        idle();
        final RecyclerView labelRows = findPage(LabelFragment.class).getView().findViewById(R.id.id_recycler);
        StandIn.awaitTrue("the label listed", () -> shows(labelRows, 0, "Work"));
        row(labelRows, 0).performClick();
        idle();
        final LabelFilesFragment files = (LabelFilesFragment) topPanel();
        final RecyclerView fileRows = files.getView().findViewById(R.id.id_preview_label_files_rv);
        StandIn.awaitTrue("the file listed", () -> shows(fileRows, 0, "plan.txt"));
        // a file of the list opens in the preview, which works through the main screen's controller
        row(fileRows, 0).performClick();
        idle();
        assertTrue(topPanel() instanceof com.soldetra.soldetra.ui.preview.PreviewFragment);
    }

    @Test
    public void untaggingAFileAndDeletingALabelWork() throws Exception {
        LabelMessage work = DbManager.getInstance().createLabel("Work");
        final String path = diskFile("notes.txt").getPath();
        DbManager.getInstance().saveLabelItems(java.util.Collections.singletonList(work), path);
        selectInFileManager(path);

        fileManager.editSelectedLabels();
        idle();
        LabelsFragment tag = (LabelsFragment) topPanel();
        final android.view.ViewGroup chips = (android.view.ViewGroup) field(field(tag, "headerBinding"), "flowLayout");
        StandIn.awaitTrue("the file's label shown",
                () -> chips.getChildCount() == 1 && texts(chips).contains("Work")); // the file's labels
        chips.getChildAt(0).findViewById(R.id.id_label_iv_del).performClick();
        ((View) field(field(tag, "binding"), "actionBarTitle")).performClick();
        StandIn.awaitTrue("the label removed", () -> labelNames(path).isEmpty());

        activity.viewPager.setCurrentItem(3);
        idle();
        final RecyclerView labelRows = findPage(LabelFragment.class).getView().findViewById(R.id.id_recycler);
        StandIn.awaitTrue("the label listed", () -> shows(labelRows, 0, "Work"));
        first(row(labelRows, 0), view -> view instanceof android.widget.ImageView && view.hasOnClickListeners())
                .performClick(); // the row's menu
        idle();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_select_take_photo).performClick(); // delete
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(DbManager.getInstance().hasLabel("Work"));
        assertFalse(shows(labelRows, 0, "Work"));
    }

    @Test
    public void taggedFileKeepsItsLabelWhenRenamedAndMoved() throws Exception {
        LabelMessage work = DbManager.getInstance().createLabel("Work");
        final String path = diskFile("draft.txt").getPath();
        DbManager.getInstance().saveLabelItems(java.util.Collections.singletonList(work), path);
        selectInFileManager(path);

        page.onRename(item(path).getFile(), "final"); // the rename dialog's answer
        final String renamed = new File(new File(path).getParent(), "final.txt").getPath();
        assertTrue(new File(renamed).exists());
        StandIn.awaitTrue("the label kept on rename", () -> labelNames(renamed).contains("Work"));

        File folder = new File(page.getCurrentPath(), "archive");
        assertTrue(folder.mkdirs());
        page.moveFiles(java.util.Collections.singletonList(renamed), folder.getPath()); // move mode's paste
        final String moved = new File(folder, "final.txt").getPath();
        StandIn.awaitTrue("the label kept on move",
                () -> new File(moved).exists() && labelNames(moved).contains("Work"));
        assertTrue(labelNames(renamed).isEmpty());
    }

    // ---- helpers ------------------------------------------------------------------------

    private File diskFile(String name) throws Exception {
        File file = new File(page.getCurrentPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("content".getBytes("UTF-8"));
        }
        return file;
    }

    /** Reloads the page and ticks the file, as a long press then a tap on its row do. */
    private void selectInFileManager(final String path) throws Exception {
        page.reload(false);
        StandIn.awaitTrue("the file listed", () -> item(path) != null);
        page.enterSelectionMode();
        page.onItemSelected(item(path));
        idle();
        assertEquals(1, page.getSelectedPaths().size());
    }

    private FileItem item(String path) {
        for (FileItem item : page.getItems()) {
            if (item.getFile().getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    private static List<String> labelNames(String path) {
        List<String> names = new ArrayList<>();
        for (LabelMessage label : DbManager.getInstance().getLabelsByFile(path)) {
            names.add(label.getText());
        }
        return names;
    }

    /**
     * The row at position, as the screen lays the list out, shows text (a placeholder row shows no
     * label or file name). A list with no room on the screen lays out no row.
     */
    private static boolean shows(RecyclerView list, int position, String text) {
        idle(); // the activity's layout pass
        RecyclerView.ViewHolder holder = position < list.getAdapter().getItemCount()
                ? list.findViewHolderForAdapterPosition(position) : null;
        return holder != null && holder.itemView.isShown() && texts(holder.itemView).contains(text);
    }

    /** Waits (bounded) until the app executor has no work running or queued. */
    private static void settle() throws Exception {
        final java.util.concurrent.ThreadPoolExecutor executor =
                (java.util.concurrent.ThreadPoolExecutor) com.soldetra.soldetra.core.AppConfig.getInstance().getExecutor();
        StandIn.awaitTrue("the executor idle", () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /** The row at position as the screen lays the list out. */
    private View row(RecyclerView list, int position) {
        idle(); // the activity's layout pass
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends Fragment> T findPage(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Fragment topPanel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
    }
}

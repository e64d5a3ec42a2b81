package com.soldetra.soldetra.ui.wirelessdisk.popup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The main screen's page stack. The main screen attaches its fragment manager and the id of the
 * container that stacked pages go into; pages are pushed on the back stack over the main screen's
 * tabs, and popped again by back, close or closeAll. The chooser page that is open (the "send"
 * chooser) registers itself as the chooser listener for selection and choose-mode changes.
 */
public class ChooserSingleton {

    /** The chooser page that is on the stack, told about selection and choose-mode changes. */
    public interface ChooserListener {
        void onChooseModeChanged(boolean chooseMode);

        void onClearSelection();
    }

    private static final ChooserSingleton INSTANCE = new ChooserSingleton();

    private FragmentManager fragmentManager;
    private int containerId;
    private ChooserListener chooserListener;

    private ChooserSingleton() {
    }

    public static ChooserSingleton getInstance() {
        return INSTANCE;
    }

    /** Called by the main screen: the fragment manager and the container stacked pages go into. */
    public void attach(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** Called by the main screen when it goes away. */
    public void detach() {
        fragmentManager = null;
        chooserListener = null;
    }

    public void setChooserListener(ChooserListener listener) {
        this.chooserListener = listener;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** Pushes a page over the current one; back returns to the page below. */
    public void showFragment(Fragment fragment) {
        if (fragmentManager == null || fragment == null || fragmentManager.isStateSaved()) {
            return;
        }
        fragmentManager.beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /** Pushes a page from a page that is itself on the stack (forward, detail pages). */
    public void addFragment(Fragment fragment) {
        showFragment(fragment);
    }

    public void show(Fragment fragment) {
        showFragment(fragment);
    }

    /** Drops the top page. Returns false when no page was stacked. */
    public boolean popFragment() {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0
                || fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }

    public void goBack() {
        popFragment();
    }

    public void close() {
        popFragment();
    }

    /** Drops every stacked page, back to the main screen's tabs. */
    public void closeAll() {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0
                || fragmentManager.isStateSaved()) {
            return;
        }
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The file manager's search page was left (its controller cleared): drops the search page so
     * the file manager beneath shows the folder chosen.
     */
    public void refresh() {
        popFragment();
    }

    /** A folder was opened from the search page: back to the file manager that shows it. */
    public void showChooser() {
        closeAll();
    }

    public void setChooseMode(boolean chooseMode) {
        if (chooserListener != null) {
            chooserListener.onChooseModeChanged(chooseMode);
        }
    }

    public void clearSelection() {
        if (chooserListener != null) {
            chooserListener.onClearSelection();
        }
    }
}

// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Base of the binding classes: maps a layout's views, watches the observables a binding registers
 * and, when one of them changes, runs the binding's executeBindings on the main thread.
 */
public abstract class ViewDataBinding extends BaseObservable {
    /**
     * Key of the view tag that holds the binding on its root. View.setTag(int, Object) wants a
     * resource-style id (top byte 2 or more); this one lies outside the app's package (0x7f) and
     * the framework's (0x01), so it cannot clash with a tag key of either.
     */
    private static final int BINDING_TAG_KEY = 0x7e0d0001;
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    private final DataBindingComponent mBindingComponent;
    private final View mRoot;
    /** One listener per observable slot (localFieldId) of the binding; null while the slot is empty. */
    private final WeakListener[] mLocalFieldObservers;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
        mLocalFieldObservers = new WeakListener[localFieldCount];
    }

    /** Returns true when a field changed since executeBindings last ran. */
    public abstract boolean hasPendingBindings();

    /** Sets the layout variable with this BR id; false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Called when the observable in slot localFieldId reports a change of fieldId (0: all); returns
     * true if the views must be refreshed.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the changed values into the views. */
    protected abstract void executeBindings();

    /**
     * Marks every binding dirty and rebinds. Bindings that mark themselves dirty under another
     * name override this; the default only schedules a pass.
     */
    public void invalidateAll() {
        requestRebind();
    }

    public View getRoot() {
        return mRoot;
    }

    /** Runs the pending bindings now, on the calling (UI) thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Stops listening to every registered observable. */
    public void unbind() {
        for (int i = 0; i < mLocalFieldObservers.length; i++) {
            unregisterFrom(i);
        }
    }

    /** Schedules one executePendingBindings on the main thread; further calls before it runs are merged. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        UI_THREAD_HANDLER.post(mRebindRunnable);
    }

    /** Stores this binding on its layout root, where DataBindingUtil.getBinding finds it. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    static ViewDataBinding getBinding(View view) {
        if (view != null) {
            Object binding = view.getTag(BINDING_TAG_KEY);
            if (binding instanceof ViewDataBinding) {
                return (ViewDataBinding) binding;
            }
        }
        return null;
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    protected boolean updateRegistration(int localFieldId, ObservableList observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    protected boolean updateRegistration(int localFieldId, ObservableMap observable) {
        return updateRegistration(localFieldId, (Object) observable);
    }

    /**
     * Points slot localFieldId at observable (null empties it); returns true if the slot changed.
     * A change reported by the observable goes to onFieldChange and, if that returns true, to
     * requestRebind. The observable holds this binding only weakly.
     */
    private boolean updateRegistration(int localFieldId, Object observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        WeakListener listener = mLocalFieldObservers[localFieldId];
        if (listener != null) {
            if (listener.mTarget == observable) {
                return false;
            }
            unregisterFrom(localFieldId);
        }
        listener = new WeakListener(this, localFieldId, observable);
        mLocalFieldObservers[localFieldId] = listener;
        listener.register();
        return true;
    }

    private boolean unregisterFrom(int localFieldId) {
        WeakListener listener = mLocalFieldObservers[localFieldId];
        if (listener != null) {
            mLocalFieldObservers[localFieldId] = null;
            listener.unregister();
            return true;
        }
        return false;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return view.getContext().getDrawable(resourceId);
        }
        return view.getResources().getDrawable(resourceId);
    }

    protected static int getColorFromResource(View view, int resourceId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return view.getContext().getColor(resourceId);
        }
        return view.getResources().getColor(resourceId);
    }

    /**
     * Finds the numBindings views of a layout under root: the root, tagged "layout/<name>_N", goes
     * to index N; a view tagged "binding_N" to index N; any other view whose id is a key of
     * viewsWithIds to the index stored there. Views of an inner layout root that already has a
     * binding are left out.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object objTag = view.getTag();
        String tag = (objTag instanceof String) ? (String) objTag : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscoreIndex = tag.lastIndexOf('_');
            if (underscoreIndex > 0 && isNumeric(tag, underscoreIndex + 1)) {
                index = Integer.parseInt(tag.substring(underscoreIndex + 1));
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)
                && isNumeric(tag, BINDING_TAG_PREFIX.length())) {
            index = Integer.parseInt(tag.substring(BINDING_TAG_PREFIX.length()));
        } else {
            int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                index = viewsWithIds.get(id, -1);
            }
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                mapBindings(viewGroup.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static boolean isNumeric(String tag, int start) {
        int length = tag.length();
        if (length == start) {
            return false;
        }
        for (int i = start; i < length; i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Layouts brought in with include; no layout of this app has any, so bindings pass null. */
    protected static class IncludedLayouts {
    }

    /**
     * Listens to one registered Observable, ObservableList or ObservableMap and forwards its
     * changes to the binding, which it holds weakly so a long-lived model does not keep a binding
     * alive; once the binding is collected, the next change removes the listener.
     */
    private static class WeakListener {
        private final WeakReference<ViewDataBinding> mBinding;
        private final int mLocalFieldId;
        private final Object mTarget;
        private final Observable.OnPropertyChangedCallback mPropertyCallback;
        private final ObservableList.OnListChangedCallback mListCallback;
        private final ObservableMap.OnMapChangedCallback mMapCallback;

        WeakListener(ViewDataBinding binding, int localFieldId, Object target) {
            mBinding = new WeakReference<>(binding);
            mLocalFieldId = localFieldId;
            mTarget = target;
            if (target instanceof Observable) {
                mPropertyCallback = new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        changed(sender, propertyId);
                    }
                };
            } else {
                mPropertyCallback = null;
            }
            if (target instanceof ObservableList) {
                mListCallback = new ObservableList.OnListChangedCallback() {
                    @Override
                    public void onChanged(ObservableList sender) {
                        changed(sender, 0);
                    }

                    @Override
                    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
                        changed(sender, 0);
                    }

                    @Override
                    public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
                        changed(sender, 0);
                    }

                    @Override
                    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
                        changed(sender, 0);
                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
                        changed(sender, 0);
                    }
                };
            } else {
                mListCallback = null;
            }
            if (target instanceof ObservableMap) {
                mMapCallback = new ObservableMap.OnMapChangedCallback() {
                    @Override
                    public void onMapChanged(ObservableMap sender, Object key) {
                        changed(sender, 0);
                    }
                };
            } else {
                mMapCallback = null;
            }
        }

        void register() {
            if (mPropertyCallback != null) {
                ((Observable) mTarget).addOnPropertyChangedCallback(mPropertyCallback);
            }
            if (mListCallback != null) {
                ((ObservableList) mTarget).addOnListChangedCallback(mListCallback);
            }
            if (mMapCallback != null) {
                ((ObservableMap) mTarget).addOnMapChangedCallback(mMapCallback);
            }
        }

        void unregister() {
            if (mPropertyCallback != null) {
                ((Observable) mTarget).removeOnPropertyChangedCallback(mPropertyCallback);
            }
            if (mListCallback != null) {
                ((ObservableList) mTarget).removeOnListChangedCallback(mListCallback);
            }
            if (mMapCallback != null) {
                ((ObservableMap) mTarget).removeOnMapChangedCallback(mMapCallback);
            }
        }

        private void changed(Object sender, int fieldId) {
            ViewDataBinding binding = mBinding.get();
            if (binding == null) {
                unregister();
                return;
            }
            if (sender == mTarget) {
                binding.handleFieldChange(mLocalFieldId, sender, fieldId);
            }
        }
    }
}

/*
 * Binds a file item page of the preview pager: a button, an icon and a LinearLayout root, with a
 * single FileOpener presenter variable. The constructor maps the three views, creates a click
 * callback numbered 1, and calls invalidateAll. invalidateAll leaves only bit 0x2 dirty, so the
 * first executeBindings pass attaches that callback to the button. A click reaches
 * _internalCallbackOnClick, which reads the presenter at click time, so changing the presenter
 * later needs no listener rebinding. The dirty bits are read and changed only under the instance
 * lock.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.preview.viewmodel.FileOpener;

public class PreviewPagerFileItemBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The icon is found by its id rather than by a binding tag. The value 2 is its slot in the
        // bindings array, after the root at 0 and the button at 1.
        sViewsWithIds.put(R.id.iv_type, 2);
    }
    // views
    @NonNull
    public final Button actionButton;
    @NonNull
    public final ImageView typeIcon;
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private FileOpener presenter;
    /**
     * Starts with every bit set. Bit 0x1 marks a presenter change and bit 0x2 a full invalidation,
     * and any nonzero value makes hasPendingBindings report true.
     */
    private long dirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public PreviewPagerFileItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 3 is the slot count for the root, the button and the icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[1];
        // Clears the tag that located the button once it has been mapped; the icon keeps its tag
        // because it was found by id.
        this.actionButton.setTag(null);
        this.typeIcon = (ImageView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        this.clickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Sets exactly 0x2, the bit that executeBindings tests before attaching the click
                // listener.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 49 is accepted, the same id that setPresenter reports through
        // notifyPropertyChanged. Any other id returns false, telling the caller that the variable
        // does not belong to this layout.
        if (49 == variableId) {
            setPresenter((FileOpener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable FileOpener Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings, so a presenter change on its own rebinds
            // nothing visible.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and clears them under the lock. A change that arrives
            // during this pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FileOpener presenter = this.presenter;
        // True only after invalidateAll, either on the first pass or on a later full refresh. The
        // listener then stays attached across presenter changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(this.clickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int __internalArgId, android.view.View view) {
        // localize variables for thread safety
        FileOpener presenter = this.presenter;
        boolean presenterJavaLangObjectNull = false;
        // presenter.openFile(view)
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.openFile(view);
        }
    }
    @NonNull
    public static PreviewPagerFileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreviewPagerFileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PreviewPagerFileItemBinding>inflate(inflater, R.layout.preview_pager_file_item, root, attachToRoot, bindingComponent);
    }
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}

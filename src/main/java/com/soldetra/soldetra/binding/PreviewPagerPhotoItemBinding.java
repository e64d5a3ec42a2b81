/*
 * Binds a photo page of the preview pager: a FrameLayout root, a LargeImageView preview and a play
 * icon, with both children located by id. A FileOpener presenter can be set through setVariable or
 * setPresenter and read back with getPresenter. No view expression reads the presenter, so
 * executeBindings only clears the dirty flags and never changes a view.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.preview.viewmodel.FileOpener;

public class PreviewPagerPhotoItemBinding extends ViewDataBinding   {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Both children are looked up by id. Each value is the child's slot in the bindings array,
        // where the root sits at 0.
        sViewsWithIds.put(R.id.iv_preview, 1);
        sViewsWithIds.put(R.id.iv_play, 2);
    }
    // views
    @NonNull
    public final ImageView playIcon;
    @NonNull
    public final LargeImageView previewImage;
    @NonNull
    private final FrameLayout rootLayout;
    // variables
    @Nullable
    private FileOpener presenter;
    private long dirtyFlags = -1L;

    public PreviewPagerPhotoItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 3 is the slot count for the root, the preview image and the play icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.playIcon = (ImageView) bindings[2];
        this.previewImage = (LargeImageView) bindings[1];
        this.rootLayout = (FrameLayout) bindings[0];
        // Only the root has its tag cleared, because the other two views were found by id, not by
        // tag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only flag this class sets, and no code tests it. A nonzero value
                // only makes hasPendingBindings report true until the next executeBindings.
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
        // Id 49 is routed to setPresenter, and any other id is refused with false.
        if (49 == variableId) {
            setPresenter((FileOpener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable FileOpener Presenter) {
        // Only stores the reference. It marks no dirty bit and requests no rebind, since
        // executeBindings reads nothing from the presenter.
        this.presenter = Presenter;
    }

    @Nullable
    public FileOpener getPresenter() {
        return presenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clears the flags under the lock. With no views to update, hasPendingBindings turns
            // false after this pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    @NonNull
    public static PreviewPagerPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreviewPagerPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PreviewPagerPhotoItemBinding>inflate(inflater, R.layout.preview_pager_photo_item, root, attachToRoot, bindingComponent);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

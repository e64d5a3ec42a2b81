/*
 * Binds a PreviewViewModel.FileItem to a preview row of a layout, two ImageViews and two
 * TextViews. setPreviewItem stores and observes the item, and a notification with field id 0 marks
 * bit 0x1. executeBindings then rereads every displayed value at once: the size label into
 * titleView, the file name into subtitleView, the status icon through
 * ViewBindingAdapters.setImagePreview, and the thumbnail's visibility from isDirectory. A click on
 * the layout forwards to onItemClick on the bound item. The static bind methods accept only a root
 * view whose tag matches this row's layout and construct the binding around it.
 */
package com.soldetra.soldetra;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.widget.CountDownTextView;

public class PreviewItemFileBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    private final LinearLayout layout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    // variables
    @Nullable
    private PreviewViewModel.FileItem previewItem;
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x2, the bit that
     * attaches the click listener.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public PreviewItemFileBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Five views are mapped: index 0 the layout, 1 the status icon, 2 the subtitle, 3 the
        // title and 4 the thumbnail.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.thumbnail = (ImageView) bindings[4];
        this.thumbnail.setTag(null);
        this.statusIcon = (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.titleView = (TextView) bindings[3];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // 0x2 is inside the 0x3 mask too, so a full invalidation refreshes all four bound
                // views in addition to wiring the click.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 110 is recognised; anything else returns false.
            if (110 == variableId) {
                setPreviewItem((PreviewViewModel.FileItem) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPreviewItem(@Nullable PreviewViewModel.FileItem previewItem) {
        // The item is observed under local field id 0, the single slot this binding declares in
        // its super call.
        updateRegistration(0, previewItem);
        this.previewItem = previewItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPreviewItemChanged((PreviewViewModel.FileItem) object, fieldId);
        }
        return false;
    }

    private boolean onPreviewItemChanged(PreviewViewModel.FileItem previewItem, int fieldId) {
        // Only field id 0 is tracked; notifications with any other field id return false and
        // change nothing, so the views update only on such a notification, a new setPreviewItem or
        // a full invalidation.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock ensures a notification arriving during
            // the pass leads to a fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        PreviewViewModel.FileItem previewItem = this.previewItem;
        // read previewItem.directory
        boolean previewItemDirectory = false;
        // read previewItem.sizeLabel
        CharSequence previewItemSizeLabel = null;
        // read previewItem.fileName
        String previewItemFileName = null;
        int thumbnailViewVISIBLEViewGONE = 0;
        // Both bits share the 0x3 mask, so all values are read together; getSizeLabel is given the
        // root view's context.
        if ((dirtyFlags & 0x3L) != 0) {
                // With no item bound the title and subtitle get null, the thumbnail becomes GONE,
                // and setImagePreview receives null.
                if (previewItem != null) {
                    // read previewItem.sizeLabel
                    previewItemSizeLabel = previewItem.getSizeLabel(getRoot().getContext());
                    // read previewItem.directory
                    previewItemDirectory = previewItem.isDirectory();
                    // read previewItem.fileName
                    previewItemFileName = previewItem.getFileName();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(previewItemDirectory) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // Example: a directory item yields View.VISIBLE for the thumbnail, while a plain
                // file yields View.GONE.
                thumbnailViewVISIBLEViewGONE = previewItemDirectory ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {

                CountDownTextView.setViewVisibility(this.thumbnail, thumbnailViewVISIBLEViewGONE);
                // The whole item, or null, is handed to the adapter rather than a single property.
                com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImagePreview(this.statusIcon, previewItem);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, previewItemSizeLabel);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, previewItemFileName);
        }
        if ((dirtyFlags & 0x2L) != 0) {

                // Attached only on full invalidation, since the listener object is fixed for the
                // binding's life.
                this.layout.setOnClickListener(clickListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // previewItem
        PreviewViewModel.FileItem previewItem = this.previewItem;
        // previewItem != null
        boolean previewItemJavaLangObjectNull = false;



        // previewItem
        previewItem = this.previewItem;
        // previewItem != null
        previewItemJavaLangObjectNull = (previewItem) != (null);
        // The item is read when the click happens, so a click with no item bound does nothing.
        if (previewItemJavaLangObjectNull) {


            previewItem.onItemClick();
        }
    }
    @NonNull
    public static PreviewItemFileBinding bind(@NonNull View view) {
        // Delegates using the library's default binding component.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreviewItemFileBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this row's layout tag; a view from another layout or with no tag
        // fails with a RuntimeException naming the tag found.
        if (!"layout/preview_item_file_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreviewItemFileBinding(bindingComponent, view);
    }

}

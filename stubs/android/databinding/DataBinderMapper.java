// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import android.view.View;

/** Maps layout ids to the binding classes built for them, and root tags back to layout ids. */
public abstract class DataBinderMapper {
    /** Builds the binding of layoutId over its root view; null when layoutId has no binding. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Builds the binding of a layout with several roots (a merge layout); null when there is none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Returns the layout id whose root carries this tag ("layout/<name>_0"), or 0 if none does. */
    public abstract int getLayoutId(String tag);
}

package android.databinding;

/**
 * The app's binding component. No binding adapter here is an instance method, so the component
 * carries no members; bindings receive it (always null) and pass it on unchanged.
 */
public interface DataBindingComponent {
}

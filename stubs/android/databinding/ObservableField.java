// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import java.io.Serializable;

/** An observable object reference; set notifies the callbacks only when another object is set. */
public class ObservableField<T> extends BaseObservable implements Serializable {
    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

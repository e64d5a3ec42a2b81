// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import java.io.Serializable;

/** An observable boolean value; set notifies the callbacks only when the value changes. */
public class ObservableBoolean extends BaseObservable implements Serializable {
    private boolean mValue;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

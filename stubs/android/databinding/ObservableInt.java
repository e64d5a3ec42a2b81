// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import java.io.Serializable;

/** An observable int value; set notifies the callbacks only when the value changes. */
public class ObservableInt extends BaseObservable implements Serializable {
    private int mValue;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    public void set(int value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

// Stands in for the data-binding runtime library (com.android.databinding:library), which no registry serves.
package android.databinding;

import java.io.Serializable;

/** An observable long value; set notifies the callbacks only when the value changes. */
public class ObservableLong extends BaseObservable implements Serializable {
    private long mValue;

    public ObservableLong() {
    }

    public ObservableLong(long value) {
        mValue = value;
    }

    public long get() {
        return mValue;
    }

    public void set(long value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}

// Stands in for the data-binding adapters library (com.android.databinding:adapters), which no registry serves.
package android.databinding.adapters;

import android.view.View;

public class ListenerUtil {
    private ListenerUtil() {
    }

    /**
     * Stores listener on view under listenerResourceId (an id resource) and returns the listener
     * stored there before, so the caller can remove it from the view.
     */
    @SuppressWarnings("unchecked")
    public static <T> T trackListener(View view, T listener, int listenerResourceId) {
        final T oldValue = (T) view.getTag(listenerResourceId);
        view.setTag(listenerResourceId, listener);
        return oldValue;
    }
}

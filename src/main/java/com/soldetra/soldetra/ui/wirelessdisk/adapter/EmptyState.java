/*
 * Holds the icon and text that an empty list shows, as observable fields a data-bound layout can
 * read. Each static factory picks one icon and one text, and string resources are resolved through
 * DisplayUtils when the object is built, so the text stays fixed afterwards.
 */
package com.soldetra.soldetra.ui.wirelessdisk.adapter;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

public class EmptyState extends BaseObservable {

    /**
     * Field initialisers run before either constructor body, so both constructors overwrite these
     * defaults with their arguments.
     */
    public ObservableInt iconRes = new ObservableInt(R.drawable.icon_layout_emptu_no_file);
    public ObservableField<String> text = new ObservableField<>(DisplayUtils.getString(R.string.default_empty_layout_no_file));

    private EmptyState(@DrawableRes int iconRes, @StringRes int textRes) {
        this.iconRes.set(iconRes);
        text.set(DisplayUtils.getString(textRes));
    }

    private EmptyState(@DrawableRes int iconRes, String text) {
        this.iconRes.set(iconRes);
        this.text.set(text);
    }

    public static EmptyState ofLabel() {
        return new EmptyState(R.drawable.icon_layout_empty_label, R.string.default_empty_layout_label_text);
    }

    public static EmptyState ofRecycler() {
        // Uses the String constructor because this text is a format string filled with the
        // argument 30 before it is stored.
        return new EmptyState(R.drawable.icon_layout_empty_recycler, DisplayUtils.getString(R.string.default_empty_layout_recycler_text, 30));
    }

    public static EmptyState ofRecord() {
        return new EmptyState(R.drawable.icon_layout_empty_record, R.string.default_empty_layout_record_text);
    }

    public static EmptyState ofNoFile() {
        return new EmptyState(R.drawable.icon_layout_emptu_no_file, R.string.default_empty_layout_no_file);
    }
}

/*
 * Fast-scroller bubble for the album grid: for the FileItem under the scroll thumb it shows the
 * month as the title and the year and day of month in a second text view, both built from string
 * resources.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.utils.DisplayUtils;

public class AlbumSectionTitleIndicator extends SectionTitleIndicator<FileItem> {

    public AlbumSectionTitleIndicator(Context context) {
        super(context);
    }

    public AlbumSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView yearDayText;

    @Override
    public void setSection(FileItem section) {
        // A null section leaves whatever text the indicator last showed.
        if (section == null) return;
        int day = section.getDayOfMonth();
        int month = section.getMonth();
        int year = section.getYear();
        setTitleText(DisplayUtils.getString(R.string.text_time_fast_month, month));
        // The year/day view is found once, on the first non-null section, and cached. The
        // indicator's layout must contain section_indicator_year_day_text, or the setText below
        // throws a NullPointerException.
        if (yearDayText == null) {
            yearDayText = (TextView) findViewById(R.id.section_indicator_year_day_text);
        }
        yearDayText.setText(DisplayUtils.getString(R.string.text_time_fast_year_day, year, day));
    }
}

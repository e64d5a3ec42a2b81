/*
 * Turns recent-file data into what the list rows show: a thumbnail or type icon, a "name plus
 * action" caption, a day label for a timestamp, and a background color resource. All methods are
 * static and keep no state; strings come from resources through DisplayUtils.
 */
package com.soldetra.soldetra.ui.wirelessdisk.recent;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.util.TimeFormatter;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

public class DiskViewUtils {
    public static void loadThumbnail(ImageView image, String file, int type, long lastModified) {
        // The type icon is resolved first because it is the Glide placeholder for types 76 and 204
        // and the final image for every other type.
        int fileResId = FileUtils2.getIconResByType(type, lastModified);
        switch (type) {
            case 76: {
                Glide.with(image.getContext()).load(file)
                        .placeholder(fileResId)
                        .error(R.drawable.icon_preview_error)
                        .thumbnail(0.1f)
                        .into(image);
                break;
            }
            // Same load as type 76 but with no error drawable; both first show a thumbnail at 0.1
            // of full size.
            case 204: {
                Glide.with(image.getContext()).load(file)
                        .placeholder(fileResId)
                        .thumbnail(0.1f)
                        .into(image);
                break;
            }
            default: {
                image.setImageResource(fileResId);
            }
        }
    }

    public static String describeOperation(String fileName, int method) {
        StringBuilder desc = new StringBuilder();
        String action;
        switch (method) {
            case 1: {
                action = DisplayUtils.getString(R.string.text_recent_to_view);
                break;
            }
            case 2: {
                action = DisplayUtils.getString(R.string.text_recent_share);
                break;
            }
            case 3: {
                action = DisplayUtils.getString(R.string.text_recent_send);
                break;
            }
            case 4: {
                action = DisplayUtils.getString(R.string.text_recent_download);
                break;
            }
            case 5: {
                action = DisplayUtils.getString(R.string.text_recent_pc_upload);
                break;
            }
            case 6: {
                action = DisplayUtils.getString(R.string.text_recent_pc_download);
                break;
            }
            case 7: {
                action = DisplayUtils.getString(R.string.text_recent_rename); break;
            }
            default: {
                action = DisplayUtils.getString(R.string.text_recent_default);
                break;
            }
        }
        // Joins name and action with a fixed separator: fileName "a.txt" with method 4 gives
        // "a.txt", the separator, then the download text; any method outside 1 to 7 takes the
        // default text.
        return desc.append(fileName).append(" \u4e28 ").append(action).toString();
    }

    public static String formatTimestamp(long timestamp) {
        // Order matters: today wins over yesterday, and only older dates fall to the week-date
        // form, which gains the year when the date is in an earlier year.
        return DateUtils.isToday(timestamp) ? DisplayUtils.getString(R.string.text_time_today) :
            TimeFormatter.isYesterday(timestamp) ? DisplayUtils.getString(R.string.text_time_last_day) :
                TimeFormatter.isSameYear(timestamp) ? TimeFormatter.formatWeekDate(timestamp) :
                    TimeFormatter.formatWeekYearDate(timestamp);
    }

    public static void setDrawable(ImageView view, @DrawableRes int resId) {
        view.setImageResource(resId);
    }

    @ColorRes
    public static int getBackgroundColor(boolean enabled) {
        // Returns a color resource id, not a resolved color value.
        return enabled ? R.color.background_white : R.color.background_dark;
    }
}

/*
 * Static helpers that turn shared files into transfer messages. They check whether a selection
 * spans several parent folders, build a localized description text from a numeric type code, and
 * fill a transfer item's payload. For pictures (type 200) the payload is a Base64 PNG thumbnail
 * scaled to fit a 160 dp box. For types 100 and 102 it is a JSON array of the item's entries,
 * stored through setSavePath. No state is kept between calls.
 */
package com.soldetra.soldetra.ui.wirelessdisk.transfer.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageHelper {

    /**
     * Lists that are null, empty or hold one file count as not mixed; otherwise the result is true
     * at the first parent differing from the first file's.
     */
    public static boolean hasMixedParents(List<U9AbstractFile> files) {
        if (files == null || files.size() <= 1) {
            return false;
        }

        final String parent = files.get(0).getParent();
        for (int i = 1; i < files.size(); i++) {
            U9AbstractFile f = files.get(i);
            if (f.getParent().equals(parent)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Merged selections are forced to type 102 and use the merge text with the full name;
     * otherwise the type comes from FileUtils2 and the name loses its extension.
     */
    public static String describeFile(U9AbstractFile file, boolean isMerged) {
        final Context context = MyApplication.getAppContext();

        String desc = null;
        int type;
        if (isMerged) {
            type = 102;
            desc = context.getString(R.string.msg_file_merge_desc, file.getName());
        } else {
            type = FileUtils2.getFileTypeCode(file);
            desc = getBaseName(file);
        }

        return buildDescription(context, desc, type);
    }

    public static String buildDescription(Context context, String desc, int type) {
        // Codes not listed leave desc unchanged; 200 discards desc and uses a fixed picture text.
        switch (type) {
            case 200:
                desc = context.getString(R.string.text_colloquy_picture_desc);
                break;
            case 100:
            case 102:
                desc = context.getString(R.string.text_colloquy_folder_desc, desc);
                break;
            case 101:
            case 300:
            case 400:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 600:
            case 601:
                desc = context.getString(R.string.text_colloquy_file_desc, desc);
                break;
        }

        return desc;
    }

    public static String getBaseName(U9AbstractFile file) {
        String fileBaseName;
        if (file.isFile()) {
            final String fileName = file.getName();
            // Only the last dot counts, and index <= 0 keeps names without a dot or with only a
            // leading dot, e.g. ".nomedia" stays whole and "a.tar.gz" becomes "a.tar".
            final int index = fileName.lastIndexOf(".");
            if (index <= 0) {
                fileBaseName = fileName;
            } else {
                fileBaseName = fileName.substring(0, index);
            }

        } else {
            fileBaseName = file.getName();
        }

        return fileBaseName;
    }

    /**
     * Items of any other type are left untouched.
     */
    public static void fillPayload(FileTransferItem item) {
        if (item.getFileType() == 200) {
            fillThumbnail(item);
        } else if (item.getFileType() == 100
                                || item.getFileType() == 102) {
            fillFileList(item);
        }
    }

    private static void fillFileList(FileTransferItem item) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (FileTransferItem.FileEntry fe : item.getEntries()) {
                JSONObject fileObject = new JSONObject();
                fileObject.put("fpath", fe.getPath());
                fileObject.put("froot", fe.getRoot());
                fileObject.put("ftype", fe.getType());
                fileObject.put("fsize", fe.getSize());

                jsonArray.put(fileObject);
            }

            // Called with the entry count once the array is complete.
            item.normalizeType(jsonArray.length());
            // On JSONException neither normalizeType nor setSavePath runs, so the item keeps its
            // previous values.
            item.setSavePath(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void fillThumbnail(FileTransferItem item) {
        // getNote holds the source image path here; a missing file or an existing thumbnail ends
        // the call, so repeated calls do not re-encode.
        final File f = new File(item.getNote());

        if (!f.exists()){
            return;
        }

        if (item.getThumbnailPath() != null)
            return;

        final int maxSize = DisplayUtils.dpToPx(160);

        final int originalWidth;
        final int originalHeight;
        originalWidth = item.getImageWidth();
        originalHeight = item.getImageHeight();

        int w, h;
        w = originalWidth;
        h = originalHeight;

        // Images already inside the box keep their size; only non-positive dimensions are
        // replaced, both by the minimum message width.
        if (originalWidth <= maxSize && originalHeight <= maxSize) {
            // unknown size: fall back to the minimum message size
            if (originalWidth <= 0 || originalHeight <= 0) {
                w = MyApplication.getAppContext().getResources()
                        .getDimensionPixelSize(R.dimen.image_message_min_width);
                h = MyApplication.getAppContext().getResources()
                        .getDimensionPixelSize(R.dimen.image_message_min_width);

                item.setImageWidth(w);
                item.setImageHeight(h);
            }
        } else {
            // Example: maxSize 480 px (160 dp at density 3) and a 1920x1080 image give 4.0 and
            // 2.25, so width dominates: h = 1080 / 4 = 270, w = 480. The clamp to 1 keeps extreme
            // ratios from yielding zero.
            final float multiple1 = (float) originalWidth / maxSize;
            final float multiple2 = (float) originalHeight / maxSize;

            if (multiple1 > multiple2) {
                h = (int) ((float) originalHeight / multiple1);

                if (h <= 0) {
                    h = 1;
                }
                w = maxSize;
            } else {
                w = (int) ((float) originalWidth / multiple2);

                if (w <= 0) {
                    w = 1;
                }
                h = maxSize;
            }
        }

        Bitmap bitmap = null;
        if ((bitmap = BitmapUtils.decodeScaled(item.getNote(), w, h)) != null) {
            bitmap = BitmapUtils.applyExifRotation(bitmap, item.getNote());
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value of 30.
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, bos);
            // If decoding returns null, no thumbnail is stored and a later call will try again.
            item.setThumbnailPath(Base64.encodeToString(bos.toByteArray(),
                    Base64.DEFAULT));
        }

    }

}

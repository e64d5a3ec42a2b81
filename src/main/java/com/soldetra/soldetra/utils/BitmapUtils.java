package com.soldetra.soldetra.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.soldetra.soldetra.sharefiles.model.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Bitmap helpers: decoding at a size, thumbnails of images, videos and APKs, shapes, QR codes and
 * saving. Methods return null when the source cannot be read or decoded.
 */
public class BitmapUtils {

    /** Longest side of the thumbnails sent to other devices. */
    private static final int THUMBNAIL_SIZE = 200;

    public static Bitmap decodeFile(File file) {
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Decodes with the largest power-of-two subsampling that keeps the image at least
     * reqWidth x reqHeight, so the result is that size or somewhat larger.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * The image scaled to exactly width x height.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        Bitmap bitmap = decodeFile(path, width, height);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The image scaled down, keeping its aspect ratio, so that its longer side is at most maxSize.
     */
    public static Bitmap loadScaledBitmap(String path, int maxSize) {
        Bitmap bitmap = decodeFile(path, maxSize, maxSize);
        return bitmap == null ? null : scaleBitmap(bitmap, maxSize);
    }

    /**
     * Shrinks the bitmap, keeping its aspect ratio, so that neither side is above maxSize. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxSize <= 0 || (width <= maxSize && height <= maxSize)) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * A size x size thumbnail of the image, cut from its centre.
     */
    public static Bitmap createThumbnail(String path, int size) {
        Bitmap bitmap = decodeFile(path, size, size);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /**
     * Turns the bitmap as the EXIF orientation of the image file says, so it shows upright.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The first frame of the video at full size.
     */
    public static Bitmap loadVideoPreview(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A size x size thumbnail of the video's first frame with the play icon drawn in its centre.
     */
    public static Bitmap loadVideoFrame(String path, Resources res, int playIconRes, int size) {
        Bitmap frame = loadVideoPreview(path);
        if (frame == null) {
            return null;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, size, size).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap icon = BitmapFactory.decodeResource(res, playIconRes);
        if (icon != null) {
            int iconSize = Math.min(size / 2, Math.max(icon.getWidth(), icon.getHeight()));
            int left = (size - iconSize) / 2;
            new Canvas(thumbnail).drawBitmap(icon, null,
                    new Rect(left, left, left + iconSize, left + iconSize), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return thumbnail;
    }

    /**
     * PNG bytes of a thumbnail of the image or video, at most THUMBNAIL_SIZE on its longer side.
     */
    public static byte[] readThumbnailBytes(String path) {
        Bitmap bitmap;
        if (FileUtils2.isVideoFile(path)) {
            bitmap = loadVideoPreview(path);
        } else {
            bitmap = applyExifRotation(decodeFile(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE), path);
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaleBitmap(bitmap, THUMBNAIL_SIZE).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The icon of an installed app, or null when the package is not installed.
     */
    public static Drawable loadAppDrawable(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The icon inside an APK file.
     */
    public static Bitmap loadAppIconBitmap(PackageManager pm, String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Resources of an uninstalled APK are read from the file itself.
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return toBitmap(appInfo.loadIcon(pm));
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap cut to the shape of the (nine-patch) bubble drawable stretched over it.
     */
    public static Bitmap applyBubbleBackground(Context context, int bubbleRes, Bitmap bitmap) {
        Drawable bubble = ContextCompat.getDrawable(context, bubbleRes);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bubble != null) {
            bubble.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            bubble.draw(canvas);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * The bitmap with rounded corners of the given radius, framed by a white border borderSize
     * wide.
     */
    public static Bitmap roundCorners(Bitmap source, int radius, int borderSize) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (borderSize > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderSize);
            border.setColor(Color.WHITE);
            rect.inset(borderSize / 2f, borderSize / 2f);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        return result;
    }

    /**
     * A circle of the given radius with the bitmap centred in it; what lies outside is clear.
     */
    public static Bitmap cropCircle(Bitmap source, int radius) {
        int size = Math.max(1, radius * 2);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        return result;
    }

    /**
     * A size x size QR code of the text, with the logo (when not null) in its centre at a fifth of
     * the width. The high error-correction level keeps the code readable under the logo.
     */
    public static Bitmap createQrCode(Bitmap logo, String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap qr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        qr.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(qr).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize),
                    new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        return qr;
    }

    /**
     * Writes the bitmap to the path, as PNG for a ".png" name and JPEG otherwise, creating the
     * folder if needed.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        FileUtils.createDirectory(file.getParent());
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeOutput(out);
        }
    }

    /**
     * Copies the image into the public Pictures folder, under a free name, and adds it to the
     * media index so the gallery shows it.
     */
    public static boolean saveToGallery(Context context, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!FileUtils.createDirectory(dir.getPath())) {
            return false;
        }
        File target = new File(FileUtils2.getUniquePath(new File(dir, file.getName()).getPath()));
        if (!FileStore.copyFile(file, target)) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
        return true;
    }
}

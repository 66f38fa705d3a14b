package cn.zalvemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decoding and saving of the avatar and post images. Saved files live under Constants.PATH_ZSCJ
 * and end in ".png"; their paths have no other ".", so callers read the image type after it.
 */
public class BitmapUtils {

    // Upper bounds for photos decoded for posting.
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    // Temporary upload copies made by saveImage, removed by delete().
    private static final String TEMP_DIR = Constants.PATH_ZSCJ + "/temp/";

    /**
     * A unique file-name stem from the current time, e.g. "20240131_142501_123".
     */
    public static String createPhotoFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * Decodes the image file at path; null when there is no such file or it is not an image.
     */
    public static Bitmap decodeBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the avatar as a PNG file in the image folder; null when there is no bitmap.
     */
    public static File saveImg(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File file = new File(Constants.PATH_ZSCJ_IMAGE + "avatar_" + createPhotoFileName() + ".png");
        writePng(bitmap, file);
        return file;
    }

    /**
     * Decodes a gallery or camera photo for posting, scaled down by a power of two to fit
     * 720x1280; null when the file is missing or not an image.
     */
    public static Bitmap decodeBitmaps(String path) {
        return decodeSampled(path);
    }

    /**
     * Saves a temporary PNG copy of bitmap for upload; delete() removes these copies. Null when
     * the file cannot be written.
     */
    public static File saveImage(Bitmap bitmap) {
        File file = new File(TEMP_DIR + System.currentTimeMillis() + "_" + System.nanoTime() + ".png");
        try {
            writePng(bitmap, file);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Decodes the photo the camera wrote to path, scaled like decodeBitmaps; null when the camera
     * wrote nothing.
     */
    public static Bitmap decodeCameraBitmap(String path) {
        return decodeSampled(path);
    }

    /**
     * Deletes the temporary copies made by saveImage.
     */
    public static void delete() {
        File[] files = new File(TEMP_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private static Bitmap decodeSampled(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_WIDTH || options.outHeight / sampleSize > MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}

/*
 * Builds the icon shown for a file in a listing, and holds the shared file-name input filter.
 * getFileIcon picks a base image: a folder for anything that is not a regular file, or a type
 * image looked up by lowercase extension in a static table. getRWBitmap then overlays a lock when
 * the file is unreadable, or a read-only badge when it is readable but not writable. Only the
 * generic document icon, used for unknown extensions, goes on to getMarkedBitmap, which stamps the
 * extension on it as text.
 */
package me.calvotro.free.imagehunter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashMap;

public class FileUtils {

    /**
     * Maps a lowercase extension without its dot, in the form extractFileExt returns, to a
     * drawable ID. Several extensions share one image, and the table is filled once and never
     * changed.
     */
    private static HashMap<String, Integer> associated = new HashMap<String, Integer>();

    static {
        // 压缩文件
        associated.put("zip", R.drawable.rar);
        associated.put("rar", R.drawable.rar);
        associated.put("tar", R.drawable.rar);
        associated.put("gz", R.drawable.rar);
        associated.put("bz2", R.drawable.rar);
        associated.put("tgz", R.drawable.rar);
        associated.put("tbz", R.drawable.rar);
        associated.put("7z", R.drawable.rar);
        // 安装包
        associated.put("apk", R.drawable.apk);
        associated.put("jar", R.drawable.jar);
        associated.put("war", R.drawable.jar);
        // 文档文件
        associated.put("pdf", R.drawable.pdf);
        associated.put("rtf", R.drawable.doc);
        associated.put("doc", R.drawable.doc);
        associated.put("docx", R.drawable.doc);
        associated.put("csv", R.drawable.xls);
        associated.put("xls", R.drawable.xls);
        associated.put("xlsx", R.drawable.xls);
        associated.put("ppt", R.drawable.ppt);
        associated.put("pps", R.drawable.ppt);
        associated.put("pptx", R.drawable.ppt);
        associated.put("ppsx", R.drawable.ppt);
        // 图片
        associated.put("png", R.drawable.pictures);
        associated.put("jpg", R.drawable.pictures);
        associated.put("bmp", R.drawable.pictures);
        associated.put("gif", R.drawable.pictures);
        // 音频
        associated.put("amr", R.drawable.music);
        associated.put("mid", R.drawable.music);
        associated.put("mp3", R.drawable.music);
        associated.put("ogg", R.drawable.music);
        associated.put("wav", R.drawable.music);
        // 视频
        associated.put("avi", R.drawable.movies);
        associated.put("3gp", R.drawable.movies);
        associated.put("m4a", R.drawable.movies);
        associated.put("mp4", R.drawable.movies);
        // 字库
        associated.put("ttc", R.drawable.font);
        associated.put("ttf", R.drawable.font);
    }

    /**
     * Forbids the characters that a file or folder name may not hold, in the name dialogs of the
     * viewer and of SaveDialog. It keeps no state, so one instance serves every field.
     */
    public static final InputFilter FILE_NAME_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Each character from the list is dropped, whether typed or inside a
            // pasted run. An empty source, as on deletion, passes unchanged.
            String text = source.subSequence(start, end).toString();
            // (?s) lets the dot match line breaks, so a pasted run that spans lines is still
            // tested as a whole.
            if (text.matches("(?s).*[/;*?<>|].*")) {
                return text.replaceAll("[/;*?<>|]", "");
            } else {
                // Returning the source subsequence rather than a String keeps any spans it
                // carries.
                return source.subSequence(start, end);
            }
        }
    };

    public static Bitmap getFileIcon(Resources res, File file) {
        // A path that is not a regular file, including a missing one, keeps the folder image and
        // an empty ext.
        int resID = R.drawable.folder;
        String ext = "";
        if (file.isFile()) {
            ext = extractFileExt(file.getName());
            // An unknown extension, or none at all, falls back to the generic document image.
            if (associated.containsKey(ext)) {
                resID = associated.get(ext);
            } else {
                resID = R.drawable.document;
            }
        }
        Bitmap bitmap = getRWBitmap(res, resID, file.canRead(), file.canWrite());
        // Only the generic image gets the extension text, so "notes.md" shows "MD", while "a.pdf"
        // shows just its own image.
        if (resID == R.drawable.document) {
            bitmap = getMarkedBitmap(bitmap, ext, res.getDisplayMetrics());
        }
        return bitmap;
    }

    /**
     * Returns the text after the last dot, lowercased: "Photo.JPG" gives "jpg" and "a.tar.gz"
     * gives "gz".
     */
    public static String extractFileExt(String fileName) {
        String ext = "";
        int pos = fileName.lastIndexOf('.');
        // A dot at index 0 or at the end yields no extension, so ".profile" and "draft." both give
        // an empty string.
        if (pos > 0 && pos < fileName.length() - 1) {
            ext = fileName.substring(pos + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Returns the decoded base image itself when the file is readable and writable. Otherwise it
     * returns a new ARGB_8888 copy of the same size with the badge drawn unscaled at its top-left
     * corner, so any part beyond the base's bounds is clipped.
     */
    private static Bitmap getRWBitmap(Resources res, int resID, boolean canRead, boolean canWrite) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
        if (canRead) {
            if (canWrite) {
                // 可读可写
                return bitmap;
            } else {
                // 只读
                Bitmap readonly = BitmapFactory.decodeResource(res, R.drawable.readonly);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(bitmap, new Matrix(), null);
                canvas.drawBitmap(readonly, new Matrix(), null);
                return newBitmap;
            }
        } else {
            // 锁住
            Bitmap lock = BitmapFactory.decodeResource(res, R.drawable.lock);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            canvas.drawBitmap(lock, new Matrix(), null);
            return newBitmap;
        }
    }

    /**
     * Extensions longer than four characters come back unmarked; otherwise the text is drawn on a
     * copy and the input bitmap is left untouched.
     */
    private static Bitmap getMarkedBitmap(Bitmap bitmap, String ext, DisplayMetrics dm) {
        if (ext.length() > 4) {
            return bitmap;
        } else {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setColor(0xFF6A6A6A);
            paint.setFakeBoldText(true);
            // Sizes follow the font density: at scaledDensity 1.5 the text size is 12 px and the
            // baseline sits 24 px from the top.
            paint.setTextSize(8 * dm.scaledDensity);
            // An icon 48 px wide with text measuring 20 px starts the text at (48 − 20) / 2 = 14.
            canvas.drawText(ext.toUpperCase(), (bitmap.getWidth() - paint.measureText(ext)) / 2, 16 * dm.scaledDensity, paint);
            return newBitmap;
        }
    }
}

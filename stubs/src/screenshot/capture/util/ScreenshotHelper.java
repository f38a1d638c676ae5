// Plain stand-in for the screenshot capture helper library (no registry serves it): ScreenshotHelper.
package screenshot.capture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws a view into a bitmap and saves bitmaps as PNG files in a folder of the external storage. */
public class ScreenshotHelper {
    private static final ScreenshotHelper INSTANCE = new ScreenshotHelper();

    private ScreenshotHelper() {
    }

    public static ScreenshotHelper getInstance() {
        return INSTANCE;
    }

    /** The view as it is drawn now, at its laid-out size. */
    public Bitmap takeScreenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as "screenshot_<time>.png" in the folder of that name on the external storage
     * (made if missing), tells the media scanner, and returns the saved file.
     */
    public File saveScreenshot(Context context, Bitmap bitmap, String folderName) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, "screenshot_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { "image/png" },
                null);
        return file;
    }
}

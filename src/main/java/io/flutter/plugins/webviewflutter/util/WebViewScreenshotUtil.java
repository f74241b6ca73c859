/*
 * Captures the whole scrollable page of a WebView by scrolling one viewport at a time, drawing
 * each viewport into one tall bitmap, then saving it as a PNG and reporting the path. View work
 * runs on the main thread through mainHandler, while a single background thread paces the steps
 * with sleeps between scroll and draw. Every callback method is invoked on the main thread.
 * saveBitmapToFile is the last step and returns null on failure, which the caller turns into
 * onError.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebViewScreenshotUtil {
    private static final String TAG = "WebViewScreenshotUtil";
    /**
     * With one worker thread, the pacing loops of two screenshots never overlap.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ScreenshotCallback {
        void onSuccess(String filePath);

        void onError(Exception e);

        void onProgress(float progress);
    }

    private static String saveBitmapToFile(Context context, Bitmap bitmap, String filename) {
        try {
            // This is the app-specific external pictures directory; it is null when shared storage
            // is unavailable, hence the internal fallback.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), "Pictures");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            // A file with the same name is overwritten.
            File file = new File(dir, filename);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // The quality value has no effect for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any I/O failure becomes null, which the caller reports through onError.
            return null;
        }
    }

    public static void takeAndSaveScreenshot(final Context context,
                                             final WebView webView,
                                             final String filename,
                                             final ScreenshotCallback callback) {
        // Off the main thread, the whole call is re-posted to the main looper and returns at once,
        // because the sizes and scroll position below must be read on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> takeAndSaveScreenshot(context, webView, filename, callback));
            return;
        }

        try {
            final int contentHeight = webView.getContentHeight();
            final int width = webView.getWidth();
            // contentHeight is in CSS pixels; actualHeight is in device pixels, like the width.
            final int actualHeight = (int) (contentHeight * webView.getResources().getDisplayMetrics().density);

            // Example: a view 1080 px wide with 2000 CSS px of content at density 2.75 gives 5500
            // rows, about 23.8 MB at 4 bytes per pixel. A zero width or height makes createBitmap
            // throw, which reaches the outer catch.
            final Bitmap fullBitmap = Bitmap.createBitmap(width, actualHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(fullBitmap);

            // The position is saved so the page can be scrolled back after the capture.
            final int originalScrollY = webView.getScrollY();
            final int screenHeight = webView.getHeight();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop steps by one viewport height: with 5500 rows and a 2000 px tall
                        // view, currentY is 0, 2000 and 4000.
                        for (int i = 0; i < actualHeight; i += screenHeight) {
                            final int currentY = i;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.scrollTo(0, currentY);
                                }
                            });

                            // Sleeping on the worker gives the WebView time to scroll and render
                            // before the draw is posted, without blocking the main thread.
                            Thread.sleep(100);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The last slice is shorter: 5500 − 4000 = 1500 rows in
                                        // the example.
                                        int viewHeight = Math.min(screenHeight, actualHeight - currentY);
                                        Bitmap partialBitmap = Bitmap.createBitmap(width, viewHeight, Bitmap.Config.ARGB_8888);
                                        Canvas partialCanvas = new Canvas(partialBitmap);
                                        webView.draw(partialCanvas);
                                        // Each slice is pasted at its page offset, so the slices
                                        // stack top to bottom in fullBitmap.
                                        canvas.drawBitmap(partialBitmap, 0, currentY, null);
                                        // The slice is recycled right away to free its pixels
                                        // before the next one is drawn.
                                        partialBitmap.recycle();

                                        // Progress is measured at the start of each slice, so the
                                        // example reports 0, 0.36 and 0.73 and never 1; completion
                                        // comes through onSuccess.
                                        float progress = (float) currentY / actualHeight;
                                        callback.onProgress(progress);
                                    } catch (Exception e) {
                                        // A failed slice is only logged; its band stays blank and
                                        // the capture continues.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // This is posted after every slice post, so the main queue runs it only
                        // once all slices are drawn.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.scrollTo(0, originalScrollY);

                                String filePath = saveBitmapToFile(context, fullBitmap, filename);
                                // The bitmap is recycled only after saving, because compress reads
                                // its pixels.
                                fullBitmap.recycle();

                                if (filePath != null) {
                                    callback.onSuccess(filePath);
                                } else {
                                    callback.onError(new Exception("Failed to save screenshot"));
                                }
                            }
                        });

                    } catch (final Exception e) {
                        // An interrupted sleep lands here, and slice posts already queued still
                        // run.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            // Errors raised before the worker starts, such as a failed bitmap allocation, reach
            // the callback directly on the main thread.
            callback.onError(e);
        }
    }
}

/*
 * Renders a View into a 100×100 RGB_565 bitmap and tests whether the sampled pixels all share one
 * colour. The bitmap-based isWhite does the test, while the View-based overload and judgeWhiteView
 * render first and then call it.
 */
package io.flutter.plugins.webviewflutter.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ShotScreenUtils {


    public static boolean isWhite(View v) {
        // Only the view's top-left 100×100 pixels are drawn; anything beyond that is clipped.
        Bitmap screenshot = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenshot);
        v.draw(canvas);
        return isWhite(screenshot);
    }

    public static Bitmap createBitmap(View v) {
        Bitmap screenshot = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenshot);
        v.draw(canvas);
        return screenshot;
    }

    public static boolean isWhite(Bitmap bitmap) {
        // null until the first sample; white is -1, so -1 can't mark "unset".
        Integer top = null;
        boolean isAllTheSame = true;
        // The loops sample every sixth pixel on each axis: for 100×100, x and y each take 17
        // values (0 to 96), giving 289 samples.
        for (int x = 0; x < bitmap.getWidth(); x = x + 6) {
            for (int y = 0; y < bitmap.getHeight(); y = y + 6) {
                int pixel = bitmap.getPixel(x, y);

                if (top == null) {
                    top = pixel;
                } else {
                    // Any single colour passes, not only white, so a uniformly black bitmap also
                    // returns true; top unboxes here, so the pixel values are compared.
                    if (top != pixel) {
                        isAllTheSame = false;
                        break;
                    }
                }
            }
        }

        return isAllTheSame;
    }

    public static boolean judgeWhiteView(View view) {
        Bitmap bitmap = ShotScreenUtils.createBitmap(view);
        return ShotScreenUtils.isWhite(bitmap);
    }
}

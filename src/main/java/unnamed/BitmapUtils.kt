/*
 * Encodes a bitmap as lossless PNG bytes, optionally recycling it afterwards.
 */
package unnamed

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {
    fun bitmapToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after compress, so the caller must not use bmp once it is
        // requested.
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        output.close()

        return result
    }
}

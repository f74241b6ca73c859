/*
 * Shows an Android toast with the given text, short unless another duration is passed.
 */
package unnamed

import android.content.Context
import android.widget.Toast

object ToastUtils {

    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }
}

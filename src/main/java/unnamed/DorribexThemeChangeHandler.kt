/*
 * Applies a theme mode sent from the web side on the main thread. It updates the color view model,
 * stores the mode under "flutter.themeMode" in the activity's preferences, and forwards it through
 * flutterEngineManager as "theme/change".
 */
package unnamed

import android.content.Context
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.MainActivity
import com.dorribex.models.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DorribexThemeChangeHandler(var context: Context) : WebMessageHandler() {

    override suspend fun handle(params: JsonData): Any {
        // A non-string payload or a null value falls back to "light".
        val mode = (params as? JsonData.JsonString)?.value ?: "light"
        val activity = context.findActivity() as MainActivity
        val prefs = activity.sharedPreferences
        val colorViewModel = activity.colorViewModel

        withContext(Dispatchers.Main) {
            colorViewModel.setAppTheme(context, mode)
            prefs.edit().putString("flutter.themeMode", mode).apply()
            flutterEngineManager.invoke("theme/change", mode)
        }

        return true
    }
}

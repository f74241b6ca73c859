package unnamed

import com.dorribex.flutter_app.ui.components.ShareView
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.models.JsonData
import com.dorribex.models.JsonDataSerializer
import com.dorribex.models.ShareOutEntity
import com.dorribex.utils.json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens the share-out sheet for what the page shares (a ShareOutEntity). */
class ShareManagerHandler(var appViewModel: AppViewModel) : WebMessageHandler() {
    override suspend fun handle(params: JsonData): Any {
        val element = json.encodeToJsonElement(JsonDataSerializer, params)
        val shareEntity = json.decodeFromJsonElement(ShareOutEntity.serializer(), element)
        withContext(Dispatchers.Main) {
            appViewModel.showSheet { ShareView(shareEntity) }
        }
        return true
    }
}

/*
 * Base for handlers of web messages: subclasses implement suspending handle on a JSON payload,
 * returning any result, with shared collaborators available.
 */
package unnamed

import com.dorribex.core.eventbus.EventBus
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.flutter_app.navigation.ComposeNavController
import com.dorribex.models.JsonData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class WebMessageHandler : KoinComponent {
    /**
     * Koin resolves each of these three dependencies lazily on first access, not when the handler
     * is constructed.
     */
    protected val eventBus: EventBus by inject()
    protected val navigator: ComposeNavController by inject()
    protected val flutterEngineManager: FlutterEngineManager by inject()

    // 处理来自 Web 的消息
    abstract suspend fun handle(params: JsonData): Any?
}

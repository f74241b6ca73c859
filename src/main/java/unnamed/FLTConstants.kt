/*
 * Holds shared string constants: an engine id, the method and event channel names, and two route
 * paths.
 */
package unnamed

class FLTConstants {
    companion object {
        const val FLUTTER_ENGINE_ID = "flutter_engine"
    }

    class Channel {
        companion object {
            const val method = "com.dorribex.proxy.method"
            const val event = "com.dorribex.proxy.event"
        }
    }

    class Route {
        companion object {
            const val nav = "/nav"
            const val search = "/search"
        }
    }
}
